/*
 * Holds the state and the user actions of a course's videos tab. VideosUiState carries the
 * loading, failure, editing and expanded flags, the playlists and the details of a playlist being
 * edited. Each CoursePlaylist owns its VideoItems, and each item carries its VideoState.
 * VideosCallbacks lists what the screen reports back, keyed by playlist id or media id.
 */
package po

import common.TitleText

/** The videos tab: a course's playlists, the chosen one first. */
data class VideosUiState(
    val isEditing: Boolean = false,
    val isFailure: Boolean = false,
    val isLoading: Boolean = false,
    val isExpanded: Boolean = false,
    val playlists: List<CoursePlaylist>? = null,
    val playlistDetails: VideoPlaylistEdit? = null,
)

/** A playlist with its number of videos, their total duration and its videos. */
data class CoursePlaylist(
    val id: String,
    val title: TitleText,
    val count: TitleText,
    val duration: TitleText,
    val thumbnailUrl: String?,
    val videos: List<VideoItem>,
)

/** A video of a playlist: whether the player is on it and whether it is downloaded. */
data class VideoItem(
    val mediaId: String,
    val isCurrent: Boolean,
    val title: TitleText,
    val thumbnailUrl: String,
    val duration: TitleText,
    val state: VideoState,
)

/** A video's download; a tap on a video's download button acts on its current state. */
enum class VideoState { NOT_DOWNLOADED, DOWNLOAD_IN_PROGRESS, DOWNLOADED }

/** A playlist being edited. */
data class VideoPlaylistEdit(val isExpanded: Boolean)

/** What the user does on the videos tab. */
interface VideosCallbacks {
    /**
     * Takes the id of one of the state's CoursePlaylist entries.
     */
    fun selectPlaylist(playlistId: String)

    fun onPlaylistChanged()

    /**
     * Gets a video's mediaId and the VideoState it had when its download button was tapped.
     */
    fun onMediaStateChanged(mediaId: String, videoState: VideoState)

    fun onEditRequested()

    /**
     * Takes a VideoItem's mediaId.
     */
    fun onMediaSelected(mediaId: String)

    fun onToggleExpanded()
}
