/*
 * Runs micro app bundle downloads on an IO coroutine scope and publishes their notification view
 * data as LiveData. Each start call launches one coroutine that handles its requests in turn. For
 * each request, download asks the backend for the bundle's zip path, streams the zip while
 * counting bytes for progress, unpacks it into a temporary folder, checks for the start page and
 * renames the folder into place. The running counter, touched only on the main thread, decides
 * when Hidden is published, so overlapping start calls keep their notifications until the last one
 * ends.
 */
package download

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sydero.R
import common.TitleText
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FilterInputStream
import java.util.zip.ZipInputStream
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import model.DownloadRequest
import network.BackendApi
import notification.NotificationChannelFactory

/**
 * Downloads micro apps' offline bundles into files/microapps/<id>/, where MicroAppUseCase finds
 * them, and tells how each download goes: its progress, then its result; once every download asked
 * for is done, the notifications are hidden.
 */
class IUDownloadViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: BackendApi,
) {
    /**
     * With SupervisorJob, a failure in one launched coroutine does not cancel the scope for later
     * start calls; IO suits the blocking network and file streams.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutableNotifications = MutableLiveData<DownloadNotificationViewData>()
    /**
     * Counts the start calls still working. It is read and written only on the main thread, so it
     * needs no lock.
     */
    private var running = 0

    val notifications: LiveData<DownloadNotificationViewData> = mutableNotifications

    /** Downloads the micro apps of [commands] one after the other. Called on the main thread. */
    fun start(commands: List<DownloadRequest>) {
        // Counted before the coroutine starts, so a batch that finishes meanwhile cannot publish
        // Hidden while this one is still pending.
        running++
        scope.launch {
            // Requests run one after another, and runCatching keeps a failed request from stopping
            // the rest.
            commands.forEach { request ->
                val result = runCatching { download(request) }
                result.exceptionOrNull()?.let(AppLogger::log)
                // Shows done or failed for this request, replacing its progress notification.
                show(notification(request, result.isSuccess))
            }
            // Example: two start calls overlap, so running goes 1, 2, then 1 when the first batch
            // ends (nothing hidden), then 0 and Hidden.
            withContext(Dispatchers.Main) {
                if (--running == 0) mutableNotifications.value = DownloadNotificationViewData.Hidden
            }
        }
    }

    /** Unpacks the bundle next to the micro app, and replaces the micro app only once the bundle is complete. */
    private suspend fun download(request: DownloadRequest) {
        val id = request.microAppId.value
        // The running notification appears at 0 before any network call is made.
        show(notification(request, null, 0))
        // Throws IllegalArgumentException when the micro app has no offline zip path; start
        // catches it and shows the failure notification.
        val zipPath = requireNotNull(api.microAppProperties(id).offline?.zipPath) { "$id has no offline bundle" }
        val body = api.download(zipPath)
        val length = body.contentLength()
        var read = 0L
        // Counts the bytes passing through the array read that ZipInputStream uses, so progress
        // follows the compressed download rather than the unpacked size.
        val counted = object : FilterInputStream(body.byteStream()) {
            override fun read(buffer: ByteArray, offset: Int, count: Int): Int =
                super.read(buffer, offset, count).also { if (it > 0) read += it }
        }
        // Unpacks into "<id>.download" and first wipes what an earlier attempt left, so a broken
        // download never touches the installed micro app.
        val unpacked = File(context.filesDir, "microapps/$id.download").apply { deleteRecursively() }
        try {
            ZipInputStream(counted).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    val file = File(unpacked, entry.name)
                    // No entry may be written outside the micro app's folder.
                    require(file.canonicalPath.startsWith(unpacked.canonicalPath + File.separator)) { "$id: entry ${entry.name} leaves the bundle" }
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        // An entry can come before its folder's own entry, so the parent folder is
                        // created first.
                        file.parentFile?.mkdirs()
                        // copyTo stops at the end of the current entry, because ZipInputStream
                        // ends each entry's data there.
                        file.outputStream().use { zip.copyTo(it) }
                    }
                    // Example: 3,000,000 of 12,000,000 bytes read gives 25. A length of 0 or less
                    // skips the update, and progress changes once per entry.
                    if (length > 0) show(notification(request, null, (read * 100 / length).toInt()))
                }
            }
            // A bundle without index.html fails here, before the installed copy is deleted.
            check(File(unpacked, "index.html").isFile) { "$id: the bundle has no start page" }
            val target = File(context.filesDir, "microapps/$id")
            // renameTo does not replace an existing non-empty folder, so the installed copy is
            // removed first.
            target.deleteRecursively()
            // check throws IllegalStateException, which start turns into the failure notification.
            check(unpacked.renameTo(target)) { "$id: the bundle could not be put in place" }
        } finally {
            // After a successful rename the unpacked folder no longer exists, so this only clears
            // what a failed download left.
            unpacked.deleteRecursively()
        }
    }

    /**
     * LiveData.value may only be set on the main thread, hence the switch away from the IO scope.
     */
    private suspend fun show(viewData: DownloadNotificationViewData) = withContext(Dispatchers.Main) {
        mutableNotifications.value = viewData
    }

    /** The progress while [succeeded] is null, else the result, which has no bar (maximum 0). */
    private fun notification(request: DownloadRequest, succeeded: Boolean?, progress: Int = 0) =
        DownloadNotificationViewData.Visible(
            channelType = NotificationChannelFactory.DOWNLOADS,
            notificationId = request.microAppId.value.hashCode(),
            isOngoing = succeeded == null,
            title = TitleText(
                when (succeeded) {
                    null -> R.string.microapp_download_running
                    true -> R.string.microapp_download_done
                    false -> R.string.microapp_download_failed
                },
            ),
            text = null,
            smallIcon = when (succeeded) {
                null -> android.R.drawable.stat_sys_download
                true -> android.R.drawable.stat_sys_download_done
                false -> android.R.drawable.stat_notify_error
            },
            progress = progress,
            maxProgress = if (succeeded == null) 100 else 0,
            contentIntent = null,
            // What the app downloads on its own is shown more quietly than what the user asked for.
            priority = if (request.isAutomatic) NotificationCompat.PRIORITY_LOW else NotificationCompat.PRIORITY_DEFAULT,
            category = if (succeeded == false) NotificationCompat.CATEGORY_ERROR else NotificationCompat.CATEGORY_PROGRESS,
            color = COLOR,
        )

    /**
     * toInt keeps the 32-bit pattern of the Long literal as the ARGB colour.
     */
    private companion object {
        /** The app's primary colour. */
        const val COLOR = 0xFF1E2A5A.toInt()
    }
}
