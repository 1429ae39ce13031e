/*
 * Resolves a micro app to a file URI of its index.html in app storage and starts a foreground
 * download service when that file is missing or a fresh copy is forced. getMicroApp may hand a
 * single DownloadCommand to download(), then checks the file again. The service works separately,
 * so the second check succeeds only if the file was already there.
 */
package usecase

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import download.DownloadCommand
import java.io.File
import javax.inject.Inject
import logging.AppLogger
import model.MicroApp
import model.MicroAppId
import org.iu.learn.ui.downloadservice.IUDownloadNotificationService

/**
 * Finds the micro apps stored on the device, each under files/microapps/<id>/index.html. One that
 * is missing, or any when the caller forces it, is downloaded in the background for the signed-in user.
 */
class MicroAppUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userProfileUseCase: UserProfileUseCase,
) {
    suspend fun getMicroApp(id: MicroAppId, forceDownload: Boolean): MicroApp? {
        val start = File(context.filesDir, "microapps/${id.value}/index.html")
        // A forced download is marked as not automatic; one started because the file is missing is
        // marked automatic.
        if (forceDownload || !start.isFile) {
            // Without a signed-in user nothing is downloaded, and the check below decides alone.
            userProfileUseCase.currentUser.value?.let { user -> download(DownloadCommand(id.value, user.id, isAutomatic = !forceDownload)) }
        }
        // A forced download still returns the copy already stored, if there is one.
        return if (start.isFile) MicroApp(id, start.toURI().toString()) else null
    }

    private fun download(command: DownloadCommand) {
        val intent = Intent(context, IUDownloadNotificationService::class.java)
            .putParcelableArrayListExtra("DOWNLOAD_COMMANDS_ARRAY_EXTRA_KEY", arrayListOf(command))
        // Android refuses to start it while the app is in the background; the next ask tries again.
        runCatching { ContextCompat.startForegroundService(context, intent) }.onFailure(AppLogger::log)
    }
}
