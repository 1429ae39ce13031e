package notification

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.sydero.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The app's notification channels, created on first use. */
class NotificationChannelFactory @Inject constructor(@ApplicationContext private val context: Context) {
    /** Returns the channel of [notificationChannelType], creating it if the system does not have it yet. */
    fun getOrCreateChannel(
        notificationManagerCompat: NotificationManagerCompat,
        notificationChannelType: Int,
    ): NotificationChannelCompat {
        require(notificationChannelType == MEDIA_PLAYBACK) { "Unknown notification channel type $notificationChannelType" }
        notificationManagerCompat.getNotificationChannelCompat(MEDIA_PLAYBACK_ID)?.let { return it }
        // Low importance: the playback notification neither sounds nor pops up.
        val channel = NotificationChannelCompat.Builder(MEDIA_PLAYBACK_ID, NotificationManagerCompat.IMPORTANCE_LOW)
            .setName(context.getString(R.string.notification_channel_mediaPlayback))
            .setShowBadge(false)
            .build()
        notificationManagerCompat.createNotificationChannel(channel)
        return channel
    }

    companion object {
        /** The channel of the media service's playback notification. */
        const val MEDIA_PLAYBACK = 1
        private const val MEDIA_PLAYBACK_ID = "media_playback"
    }
}
