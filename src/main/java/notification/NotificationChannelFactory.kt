/*
 * Maps a channel type constant to a channel id and name, then returns the system's channel if it
 * exists or creates a new one. Creating it only once keeps any settings the user changed, and
 * downloads share their channel id with DownloadNotifier.
 */
package notification

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.sydero.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import notifications.DownloadNotifier

/** The app's notification channels, created on first use. */
class NotificationChannelFactory @Inject constructor(@ApplicationContext private val context: Context) {
    /** Returns the channel of [notificationChannelType], creating it if the system does not have it yet. */
    fun getOrCreateChannel(
        notificationManagerCompat: NotificationManagerCompat,
        notificationChannelType: Int,
    ): NotificationChannelCompat {
        // An unknown type throws, so only MEDIA_PLAYBACK and DOWNLOADS are accepted.
        val (id, name) = when (notificationChannelType) {
            MEDIA_PLAYBACK -> MEDIA_PLAYBACK_ID to R.string.notification_channel_mediaPlayback
            DOWNLOADS -> DownloadNotifier.CHANNEL_ID to R.string.notification_channel_downloads
            else -> throw IllegalArgumentException("Unknown notification channel type $notificationChannelType")
        }
        // An existing channel is returned as the system holds it, including importance changed by
        // the user. This builder's settings only apply on first creation.
        notificationManagerCompat.getNotificationChannelCompat(id)?.let { return it }
        // Low importance: playback and download notifications neither sound nor pop up.
        val channel = NotificationChannelCompat.Builder(id, NotificationManagerCompat.IMPORTANCE_LOW)
            .setName(context.getString(name))
            .setShowBadge(false)
            .build()
        // Registering the channel before returning means the caller can post to its id at once.
        notificationManagerCompat.createNotificationChannel(channel)
        return channel
    }

    companion object {
        /** The channel of the media service's playback notification. */
        const val MEDIA_PLAYBACK = 1

        /** The channel of downloads, shared with the media download service's. */
        const val DOWNLOADS = 2
        /**
         * This id is only used here, while the downloads id comes from DownloadNotifier.
         */
        private const val MEDIA_PLAYBACK_ID = "media_playback"
    }
}
