package notifications

import android.app.Notification
import android.content.Context
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The notification that shows the progress of the running media downloads. */
class DownloadNotifier @Inject constructor(@ApplicationContext private val context: Context) {
    private val helper = DownloadNotificationHelper(context, CHANNEL_ID)

    fun progress(downloads: List<Download>, notMetRequirements: Int): Notification =
        helper.buildProgressNotification(
            context,
            android.R.drawable.stat_sys_download,
            null,
            null,
            downloads,
            notMetRequirements,
        )

    companion object {
        /** The channel of the download notification; the download service creates it. */
        const val CHANNEL_ID = "media_downloads"
    }
}
