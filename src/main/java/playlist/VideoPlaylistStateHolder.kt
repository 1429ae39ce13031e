/*
 * Shared in-memory playlist state for the video screens and the player. createPlaylist turns a
 * stored selection into PlaylistItems, an id-keyed map and a MediaPlaylist whose sources carry the
 * same ids, so the player listener can map a media id back to its item. The player side writes
 * current, currentMediaId, the flags and the subtitle tracks. Screens change settings through
 * updateState and learn of new playlists from playlistUpdates.
 */
package playlist

import eo.PlaylistSelection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import media.MediaPlaylist
import media.MediaSource
import video.VideoQuality
import videoplayer.PlaybackSpeed
import videoplayer.ScreenMode

/**
 * A video of a course's playlists as the player and the videos tab show it: [id] is unique within
 * the course, [videoId] is the video's (Kaltura) id, [section] orders the playlists, [position]
 * the videos in one, [downloadedSize] is the bytes of its download (0 when not downloaded).
 */
data class PlaylistItem(
    val id: String,
    val videoId: String,
    val playlistId: String,
    val section: Int,
    val title: String,
    val playlistTitle: String,
    val description: String?,
    val durationMs: Long,
    val downloadedSize: Long,
    val thumbnailUrl: String,
    val position: Int,
    val playCount: Int,
    val urls: Map<VideoQuality, String>,
)

/** The videos the player works through, shared by the videos tab and the video player. */
@Singleton
class VideoPlaylistStateHolder @Inject constructor() {
    /** The items of [mediaItemList] by their ids. */
    val mediaItemsMap: MutableMap<String, PlaylistItem> = mutableMapOf()
    /**
     * Set together with mediaItemsMap by createPlaylist, in the same order as the playlist's
     * sources.
     */
    var mediaItemList: List<PlaylistItem> = emptyList()
    /**
     * Until createPlaylist runs, this is an untitled video playlist with no sources.
     */
    var playlist: MediaPlaylist = MediaPlaylist(true, "", emptyList())

    /** The video the player is on; the player side sets it. */
    var current: PlaylistItem? = null

    /** Whether the player holds [playlist]; the player side sets it. */
    var isPlaylistLoaded: Boolean = false

    /**
     * Makes the selection's videos the items and the playlist, all of them in playlist order; the
     * playlist is named after the chosen playlist, else the first. A video's data URL is its file
     * at the highest quality.
     */
    fun createPlaylist(selection: PlaylistSelection?): MediaPlaylist {
        // A null selection gives an empty item list, an empty map and a playlist with an empty
        // title and no sources.
        val videos = selection?.videos.orEmpty()
        // Item ids join the playlist and video ids with a slash, so the same video in two
        // playlists gives two items.
        val items = videos.map { video ->
            PlaylistItem(
                "${video.playlistKalturaId}/${video.videoKalturaId}",
                video.videoKalturaId,
                video.playlistKalturaId,
                video.playlistIndex,
                video.videoName,
                video.playlistName,
                video.videoDescription,
                video.videoDurationInMilliseconds,
                video.videoSpaceInBytes,
                video.videoThumbnailUrl,
                video.videoIndex,
                // The video table keeps no play counts.
                0,
                mapOf(VideoQuality.HIGH to video.videoDataUrl),
            )
        }
        // The map is a val, so it is cleared and refilled in place; when two items share an id,
        // the later one wins.
        mediaItemsMap.clear()
        items.associateByTo(mediaItemsMap) { it.id }
        mediaItemList = items
        // With selection playlistId p2 and videos from p1 then p2, the title is p2's name; with no
        // video from p2, it is p1's name; with no videos, it is empty.
        val title = (videos.firstOrNull { it.playlistKalturaId == selection?.playlistId } ?: videos.firstOrNull())?.playlistName.orEmpty()
        // Videos and items are zipped, so each source gets its item's id, titles, thumbnail and
        // duration, and its artist from the stored video.
        playlist = MediaPlaylist(
            isVideo = true,
            title = title,
            mediaSources = videos.zip(items) { video, item ->
                MediaSource(true, video.videoDataUrl, null, item.id, item.title, item.playlistTitle, video.artistName, item.thumbnailUrl, item.durationMs, 0L)
            },
        )
        // Returns the stored object itself, so the caller and the holder share one playlist.
        return playlist
    }

    /** The player's settings and the subtitle tracks of the video playing, which the player side fills. */
    var state: State = State(PlaybackSpeed.NORMAL, VideoQuality.AUTOMATIC, emptyList(), null)

    /** Whether the player must be sent [playlist] before it can play or pause it; the player side clears it. */
    var needsPlaylist: Boolean = true

    var mediaItemIds: List<String> = emptyList()

    /** Tells the players' view models that [playlist] changed; the last change is kept for a late collector. */
    val playlistUpdates = MutableSharedFlow<Unit>(replay = 1)

    /** The id of [current]; the player side sets it. */
    var currentMediaId: String? = null

    /** The screen modes of the players on screen, one entry each. */
    val activeScreenModes: MutableCollection<ScreenMode> = mutableListOf()

    /** Changes the given settings; null keeps a setting. */
    fun updateState(subtitle: SubtitleTrack? = null, videoQuality: VideoQuality? = null, playbackSpeed: PlaybackSpeed? = null) {
        // Null means keep, so subtitles are turned off by passing the none track, not null.
        state = state.copy(
            selectedSubtitle = subtitle ?: state.selectedSubtitle,
            currentVideoQuality = videoQuality ?: state.currentVideoQuality,
            playbackSpeed = playbackSpeed ?: state.playbackSpeed,
        )
    }

    /**
     * selectedSubtitle is null before any choice is made, and again when the video has no text
     * tracks.
     */
    data class State(
        val playbackSpeed: PlaybackSpeed,
        val currentVideoQuality: VideoQuality,
        val subtitleTracks: List<SubtitleTrack>,
        val selectedSubtitle: SubtitleTrack?,
    )

    /** A subtitle track of the video: its [label] (unique among the tracks) and its language, "none" for no subtitles. */
    data class SubtitleTrack(val label: String, val srclang: String)
}
