/*
 * Holds the commands screens send to the player and media downloads, with the data they carry.
 * Playback commands use MediaPlaylist and MediaSource. Download commands take lists of MediaItem.
 * MediaPlayerState reports back where playback stands. MediaEvent is a marker type for download
 * row updates.
 */
package media

import video.VideoQuality

/**
 * What the screens ask of the player and the media downloads. The screens push these into the
 * media command queue; playback.MediaController carries them out.
 */
sealed class MediaCommand {
    /**
     * Commands without data are singleton objects, so the same instance is pushed each time.
     */
    object Stop : MediaCommand()

    object Play : MediaCommand()

    object Pause : MediaCommand()

    /** Loads [playlist] into the player at [startIndex]; plays once ready if [playWhenReady]. */
    data class LoadPlaylist(val playlist: MediaPlaylist, val startIndex: Int = 0, val playWhenReady: Boolean) : MediaCommand()

    /** Plays the media [mediaId], from [startPositionMs] or, when null, where it stands. */
    data class PlayMedia(val mediaId: String, val startPositionMs: Long?) : MediaCommand()

    /** Starts downloading [items]. */
    data class Enqueue(val items: List<MediaItem>) : MediaCommand()

    /**
     * Takes the same MediaItem list as Enqueue and DeleteDownload, so one selection can be
     * started, cancelled or removed.
     */
    data class CancelDownload(val items: List<MediaItem>) : MediaCommand()

    /** Removes the downloads of [items] from the device. */
    data class DeleteDownload(val items: List<MediaItem>) : MediaCommand()

    /** Loads the videos of [playlist] into the player and plays them. */
    data class SetPlaylist(val playlist: MediaPlaylist) : MediaCommand()

    /** Moves to [progress], a fraction (0 to 1) of the media playing. */
    data class SetProgress(val progress: Float) : MediaCommand()

    object FastForward : MediaCommand()

    object Rewind : MediaCommand()

    /**
     * Takes one of the VideoQuality values for video playback.
     */
    data class SetQuality(val quality: VideoQuality) : MediaCommand()

    /**
     * speed is a Float with no range check here.
     */
    data class SetSpeed(val speed: Float) : MediaCommand()

    /** Shows the subtitles of [language], or none when null. */
    data class SetSubtitle(val language: String?) : MediaCommand()
}

/** A media file to download: its [title] for the notification, its [id] (the download's key) and its [url]. */
data class MediaItem(val title: String, val id: String, val url: String)

/** Media for the player, in order. */
data class MediaPlaylist(val isVideo: Boolean, val title: String, val mediaSources: List<MediaSource>)

/** One media of a playlist; [localPath] is a downloaded copy, when there is one outside the media cache. */
data class MediaSource(
    val isVideo: Boolean,
    val url: String,
    val localPath: String?,
    val id: String,
    val title: String,
    val subtitle: String,
    val artist: String,
    val artworkUrl: String,
    val durationMs: Long,
    val startPositionMs: Long,
)

/** What the player is doing: the media it is on ([mediaId], null for none) and where it stands in it. */
data class MediaPlayerState(
    val mediaId: String?,
    val isPlaying: Boolean,
    val positionMs: Long,
    val durationMs: Long,
    val isBuffering: Boolean,
    val isEnded: Boolean,
    /** The subtitle text showing now, if any. */
    val subtitle: String? = null,
)

/** A change in a media download that the download rows follow; none is sent yet. */
sealed interface MediaEvent
