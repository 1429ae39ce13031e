/*
 * Each action for the media service is its own subclass, so the service can handle all of them in
 * one exhaustive when. Commands that change what the system shows carry the Notification that goes
 * with them, and commands that load media carry the session metadata. Queue items wrap a player
 * MediaItem, and download items name the media to fetch or drop.
 */
package playercommands

import android.app.Notification
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.MediaItem
import media.MediaMetadata
import video.VideoQuality

/** What the media service is told to do with its player, session, notification and downloads. */
sealed class PlayerCommand {
    /** The browse tree for media browsers (car, watch), by parent id, and the parents to refresh. */
    data class UpdateChildren(
        val children: Map<String, List<MediaBrowserCompat.MediaItem>>,
        val parentIds: List<String>,
        val isLoggedIn: Boolean,
        val isDownloadRequired: Boolean,
    ) : PlayerCommand()

    data class Play(val notification: Notification) : PlayerCommand()

    data class Pause(val notification: Notification) : PlayerCommand()

    /** Plays [items] (or, without [replaceItems], the queue already loaded) from [startIndex] at [startPosition] ms. */
    data class PlayPlaylist(
        val items: List<QueueItem>,
        val isCached: Boolean,
        val replaceItems: Boolean,
        val startIndex: Int,
        val startPosition: Long,
        val playWhenReady: Boolean,
        val metadata: MediaMetadataCompat,
        val notification: Notification,
    ) : PlayerCommand()

    /** A change to the queue of the current player. */
    sealed class QueueChange : PlayerCommand() {
        /**
         * The index is a position in the player's queue, as it is for Remove.
         */
        data class Add(val index: Int, val item: QueueItem, val isCached: Boolean) : QueueChange()

        data class Remove(val index: Int) : QueueChange()
    }

    data class SeekTo(val position: Long) : PlayerCommand()

    data class Stop(val notification: Notification) : PlayerCommand()

    data class SetSpeed(val speed: Float) : PlayerCommand()

    /** The item now playing, for the session and the notification. */
    data class UpdateMetadata(val metadata: MediaMetadataCompat, val notification: Notification) : PlayerCommand()

    /** Opens the full-screen video player on a single video. */
    data class OpenVideo(val metadata: MediaMetadata) : PlayerCommand()

    /**
     * Download, RemoveDownloads and CancelDownloads each take a list, so one command covers many
     * items.
     */
    data class Download(val items: List<DownloadItem>) : PlayerCommand()

    data class RemoveDownloads(val items: List<DownloadItem>) : PlayerCommand()

    data class CancelDownloads(val items: List<DownloadItem>) : PlayerCommand()

    /**
     * An object rather than a data class, since it carries no data.
     */
    object ShowVolumePanel : PlayerCommand()

    data class SelectVideoQuality(val quality: VideoQuality) : PlayerCommand()

    data class SetAspectRatio(val width: Int, val height: Int) : PlayerCommand()

    /** Shows the text track of [language], or no text track when null. */
    data class SelectSubtitle(val language: String?) : PlayerCommand()

    /** One entry of the player's queue. */
    data class QueueItem(val mediaItem: MediaItem)

    /** A download of the media at [uri], stored under [id], with [data] kept alongside it. */
    data class DownloadItem(val id: String, val uri: String, val data: String)
}
