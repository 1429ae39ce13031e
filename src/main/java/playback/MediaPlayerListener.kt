/*
 * Keeps three consumers in step with the player: the shared MediaPlayerState flow, the playlist
 * holder's current video and subtitle choices, and the media session. Event batches drive
 * onEvents, which rebuilds the state, reports it to the session and names a new item to
 * MediaController. While the player plays, a main-thread ticker refreshes only the position. Track
 * changes rebuild the subtitle choices, and cues fill the subtitle text, which onEvents carries
 * over.
 */
package playback

import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.text.CueGroup
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import media.MediaPlayerState
import playlist.VideoPlaylistStateHolder
import videoplayer.SettingsMapper

/** Passes the player's state on to the media session, so system controls show play or pause. */
class MediaPlayerListener @Inject constructor(
    private val mediaSessionController: MediaSessionController,
    private val playerState: MutableStateFlow<MediaPlayerState>,
    private val mediaController: MediaController,
) : Player.Listener {
    override fun onEvents(player: Player, events: Player.Events) {
        if (events.containsAny(
                Player.EVENT_IS_PLAYING_CHANGED,
                Player.EVENT_PLAYBACK_STATE_CHANGED,
                Player.EVENT_POSITION_DISCONTINUITY,
                Player.EVENT_PLAYBACK_PARAMETERS_CHANGED,
                Player.EVENT_MEDIA_ITEM_TRANSITION,
            )
        ) {
            with(videoPlaylistStateHolder) {
                // Null when the player has no item or its id is not a key of the map;
                // currentMediaId then follows as null.
                current = mediaItemsMap[player.currentMediaItem?.mediaId]
                currentMediaId = current?.id
            }
            // Duration is negative while unknown, so it is floored at 0; the subtitle is carried
            // over because only onCues sets it.
            playerState.value = MediaPlayerState(
                mediaId = player.currentMediaItem?.mediaId,
                isPlaying = player.isPlaying,
                positionMs = player.currentPosition,
                durationMs = player.duration.coerceAtLeast(0L),
                isBuffering = player.playbackState == Player.STATE_BUFFERING,
                isEnded = player.playbackState == Player.STATE_ENDED,
                subtitle = playerState.value.subtitle,
            )
            publishPositionWhilePlaying(player)
            // isPlaying is checked first, so a player that is still loading falls to BUFFERING;
            // idle and paused both end as PAUSED.
            val state = when {
                player.isPlaying -> PlaybackStateCompat.STATE_PLAYING
                player.playbackState == Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
                player.playbackState == Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
                else -> PlaybackStateCompat.STATE_PAUSED
            }
            // Position and speed go together so that controllers can advance their own seek bars
            // between updates.
            mediaSessionController.updatePlaybackState(state, player.currentPosition, player.playbackParameters.speed)
        }
        // Whatever moved the player on (auto-advance, a skip), the session and the notification name the new item.
        if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) {
            player.currentMediaItem?.let { mediaController.onMediaItemTransition(it.mediaId, player.playWhenReady) }
        }
    }

    /** The videos' holder, which learns the video playing and its subtitle tracks from here. */
    @Inject
    lateinit var videoPlaylistStateHolder: VideoPlaylistStateHolder

    private val ticker = Handler(Looper.getMainLooper())

    /** While the player plays, its position is published twice a second, so seek bars move. */
    private fun publishPositionWhilePlaying(player: Player) {
        // Clearing first keeps a single tick pending, however many events arrive.
        ticker.removeCallbacksAndMessages(null)
        if (player.isPlaying) {
            ticker.postDelayed({
                playerState.value = playerState.value.copy(positionMs = player.currentPosition)
                // Each tick schedules the next, so playback from 0 publishes at 500, 1000 and 1500
                // ms until a call finds the player not playing.
                publishPositionWhilePlaying(player)
            }, 500L)
        }
    }

    /**
     * The subtitle tracks of the media, with the choice of none first; a choice that the media
     * still has stays, else none applies.
     */
    override fun onTracksChanged(tracks: Tracks) {
        val subtitles = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
            .flatMap { group -> (0 until group.length).map { group.getTrackFormat(it) } }
            .map { format ->
                val language = format.language ?: C.LANGUAGE_UNDETERMINED
                // A track without a label is named by its language, or by the
                // undetermined-language code; tracks that share a label keep only the first.
                VideoPlaylistStateHolder.SubtitleTrack(format.label ?: language, language)
            }
            .distinctBy { it.label }
        val off = VideoPlaylistStateHolder.SubtitleTrack(SettingsMapper.SUBTITLES_OFF, SettingsMapper.SUBTITLES_OFF)
        val choices = if (subtitles.isEmpty()) emptyList() else listOf(off) + subtitles
        with(videoPlaylistStateHolder) {
            // A kept choice must equal a new one in both label and language, else none, or null
            // when the list is empty; English chosen with only French now present gives none.
            state = state.copy(subtitleTracks = choices, selectedSubtitle = state.selectedSubtitle?.takeIf { it in choices } ?: choices.firstOrNull())
        }
    }

    /** The subtitle text showing now. */
    override fun onCues(cueGroup: CueGroup) {
        // Cues without text are dropped, and an empty result becomes null so that nothing shows.
        playerState.value = playerState.value.copy(subtitle = cueGroup.cues.mapNotNull { it.text?.toString() }.joinToString("\n").ifEmpty { null })
    }
}
