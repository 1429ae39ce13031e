/*
 * Runs downloads asked for by intents and shows their progress as notifications. onStartCommand
 * reads a DownloadCommand list from the intent, turns each entry into a DownloadRequest and passes
 * them all to iuDownloadViewModel.start. onCreate sets up notificationManagerCompat and observes
 * the view model's notifications, with the service as lifecycle owner. buildNotification turns
 * Visible view data into a Notification and keeps one builder per notification id, so repeated
 * updates change one notification. notificationManagerCompat is assigned only in onCreate, so
 * buildNotification must not run before it.
 */
package org.iu.learn.ui.downloadservice

import android.app.Notification
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import download.DownloadBaseService
import download.DownloadCommand
import download.DownloadNotificationViewData
import download.IUDownloadViewModel
import model.DownloadRequest
import model.MicroAppId
import model.UserId
import notification.NotificationChannelFactory
import observers.ServiceObserver
import text.resolve
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class IUDownloadNotificationService :
    DownloadBaseService()
{
    private val localBinder: LocalBinder = LocalBinder()
    @Inject lateinit var iuDownloadViewModel: IUDownloadViewModel
    @Inject lateinit var notificationChannelFactory: NotificationChannelFactory
    /**
     * Reading this before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var notificationManagerCompat: NotificationManagerCompat
    /**
     * Keyed by notificationId so each update of one download reuses its builder instead of
     * starting fresh.
     */
    private val notificationBuilders: MutableMap<Int, NotificationCompat.Builder> = mutableMapOf()

    companion object {
        const val DEFAULT_FLAGS: Int = 0
    }

    fun buildNotification(viewData: DownloadNotificationViewData.Visible): Notification {
        // The channel is fetched or created on every call, but its id only feeds a newly made
        // builder; an existing builder keeps its first channel.
        val notificationChannelId = notificationChannelFactory.getOrCreateChannel(
            notificationManagerCompat = notificationManagerCompat,
            notificationChannelType = viewData.channelType,
        ).id
        val notificationId = viewData.notificationId
        val notificationBuilder = notificationBuilders.getOrPut(
            key = notificationId,
        ) {
            NotificationCompat.Builder(
                /* context = */ this,
                /* channelId = */ notificationChannelId,
            )
        }.apply {
            setOngoing(viewData.isOngoing)
            setContentTitle(viewData.title.resolve(resources))
            // A null text is set as an empty string, so a reused builder drops its old text.
            setContentText(
                viewData.text?.resolve(resources) ?: "",
            )
            setSmallIcon(viewData.smallIcon)
            // When progress is null setProgress is skipped and a reused builder keeps its previous
            // bar; maxProgress 100 with progress 42 gives a determinate bar at 42 of 100.
            viewData.progress?.let { progress ->
                setProgress(
                    viewData.maxProgress,
                    progress.toInt(),
                    false,
                )
            }
            setContentIntent(viewData.contentIntent)
            setPriority(viewData.priority)
            setCategory(viewData.category)
            setColor(viewData.color)
            // Only the first post for an id alerts; with GROUP_ALERT_SUMMARY, grouped children
            // stay silent and the summary alerts.
            setOnlyAlertOnce(true)
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
        }
        notificationBuilders[notificationId] = notificationBuilder
        return notificationBuilder.build()
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        // Bound clients get a Binder with no methods; the base class's return value is discarded.
        return localBinder
    }

    override fun onCreate() {
        super.onCreate()
        notificationManagerCompat = NotificationManagerCompat.from(this)
        // Observation stops on its own when the service's lifecycle is destroyed.
        iuDownloadViewModel.notifications.observe(this, ServiceObserver(10, this))
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        super.onStartCommand(intent, flags, startId)
        // Nothing to download: the service need not be restarted.
        val downloadCommandList: ArrayList<DownloadCommand> = intent
            ?.getParcelableArrayListExtra<DownloadCommand>("DOWNLOAD_COMMANDS_ARRAY_EXTRA_KEY")
            ?.takeIf {
                it.isNotEmpty()
            } ?: run {
            return START_NOT_STICKY
        }
        // The whole list goes to start in one call, in intent order.
        iuDownloadViewModel.start(
            commands = downloadCommandList.map {
                DownloadRequest(
                    MicroAppId(it.microAppId),
                    UserId(it.userId),
                    it.isAutomatic,
                )
            }
        )
        // If the system kills and recreates the service, the intent is null, so that restart
        // returns START_NOT_STICKY above.
        return START_STICKY
    }

    private inner class LocalBinder : Binder()
}
