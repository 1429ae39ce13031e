package playback

import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.Player
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import media.MediaPlayerState

/** Passes the player's state on to the media session, so system controls show play or pause. */
class MediaPlayerListener @Inject constructor(
    private val mediaSessionController: MediaSessionController,
    private val playerState: MutableStateFlow<MediaPlayerState>,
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
            playerState.value = MediaPlayerState(
                mediaId = player.currentMediaItem?.mediaId,
                isPlaying = player.isPlaying,
                positionMs = player.currentPosition,
                durationMs = player.duration.coerceAtLeast(0L),
                isBuffering = player.playbackState == Player.STATE_BUFFERING,
                isEnded = player.playbackState == Player.STATE_ENDED,
            )
            val state = when {
                player.isPlaying -> PlaybackStateCompat.STATE_PLAYING
                player.playbackState == Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
                player.playbackState == Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
                else -> PlaybackStateCompat.STATE_PAUSED
            }
            mediaSessionController.updatePlaybackState(state, player.currentPosition, player.playbackParameters.speed)
        }
    }
}
