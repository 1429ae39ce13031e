package observers

import androidx.core.app.ServiceCompat
import androidx.lifecycle.Observer
import download.DownloadNotificationViewData
import org.iu.learn.ui.downloadservice.IUDownloadNotificationService

/**
 * Shows the download notifications of [service]: a running download keeps the service in the
 * foreground under [foregroundNotificationId]; a result is a notification of its own; once nothing
 * is left to show, the service stops.
 */
class ServiceObserver(
    private val foregroundNotificationId: Int,
    private val service: IUDownloadNotificationService,
) : Observer<DownloadNotificationViewData> {
    override fun onChanged(value: DownloadNotificationViewData) {
        when (value) {
            is DownloadNotificationViewData.Visible -> if (value.isOngoing) {
                service.startForeground(foregroundNotificationId, service.buildNotification(value))
            } else {
                ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
                service.notificationManagerCompat.notify(value.notificationId, service.buildNotification(value))
            }
            DownloadNotificationViewData.Hidden -> {
                ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
                service.stopSelf()
            }
        }
    }
}
