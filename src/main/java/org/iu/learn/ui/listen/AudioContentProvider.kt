/*
 * Serves files read-only to other components through the content-provider file API, while every
 * row-based operation is a stub that stores and returns nothing. openFile resolves the request
 * URI's path to a local file and opens it. A missing path, a nonexistent file or a directory all
 * fall back to openDefaultIcon. That method renders a drawable to a PNG in the app's files
 * directory once and then reuses that file on later calls.
 */
package org.iu.learn.ui.listen

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor

import com.sydero.R

import io.sentry.Sentry
import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class AudioContentProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * Writes the icon only when the cached file is absent, at full PNG quality. On an IOException,
     * both the write failure and any close failure go to Sentry, and the caller gets null instead
     * of a descriptor.
     */
    fun openDefaultIcon(): ParcelFileDescriptor? {
        val file = File(context?.filesDir, "iu_listen_default_icon.png")
        if (!file.exists()) {
            val bitmap = BitmapFactory.decodeResource(context?.resources, R.drawable.ic_iu_listen)
            var writer: FileOutputStream? = null
            try {
                writer = SentryFileOutputStream.Factory.create(FileOutputStream(file), file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, writer)
                writer.close()
            } catch (e: IOException) {
                Sentry.captureException(e)
                writer?.let {
                    try {
                        it.close()
                    } catch (e: IOException) {
                        Sentry.captureException(e)
                    }
                }
                return null
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * The mode argument is not consulted, so every descriptor returned here is opened read-only
     * whatever the caller asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val path = uri.path ?: return openDefaultIcon()
        val file = File(path)
        return when {
            !file.exists() -> openDefaultIcon()
            file.isDirectory -> openDefaultIcon()
            else -> ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
    }
}
