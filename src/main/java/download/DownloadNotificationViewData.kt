/*
 * Holds the states the download notification can be in: shown with its data, or hidden.
 */
package download

import android.app.PendingIntent
import common.TitleText

/** The notification of the download service: what it shows, or that it has nothing left to show. */
sealed class DownloadNotificationViewData {
    /**
     * IUDownloadViewModel fills this with maxProgress 100 while a download runs and 0 for its
     * result, and uses the micro app id's hash as notificationId.
     */
    data class Visible(
        val channelType: Int,
        val notificationId: Int,
        val isOngoing: Boolean,
        val title: TitleText,
        val text: TitleText?,
        val smallIcon: Int,
        val progress: Number?,
        val maxProgress: Int,
        val contentIntent: PendingIntent?,
        val priority: Int,
        val category: String?,
        val color: Int,
    ) : DownloadNotificationViewData()

    /**
     * Sent once every start call has finished its downloads.
     */
    object Hidden : DownloadNotificationViewData()
}
