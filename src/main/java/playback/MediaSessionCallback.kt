/*
 * Each transport control of the session becomes one call on MediaController, so requests from
 * headsets, cars and the lock screen take the same path as in-app ones.
 */
package playback

import android.support.v4.media.session.MediaSessionCompat
import javax.inject.Inject

/** Turns the transport controls of the session (headset, car, lock screen) into player commands. */
class MediaSessionCallback @Inject constructor(
    private val mediaController: MediaController,
) : MediaSessionCompat.Callback() {
    override fun onPlay() = mediaController.play()

    override fun onPause() = mediaController.pause()

    override fun onStop() = mediaController.stop()

    override fun onSeekTo(pos: Long) = mediaController.seekTo(pos)

    /**
     * Moves one item forward; onSkipToPrevious passes -1 to move one back.
     */
    override fun onSkipToNext() = mediaController.skip(1)

    override fun onSkipToPrevious() = mediaController.skip(-1)

    override fun onSetPlaybackSpeed(speed: Float) = mediaController.setSpeed(speed)

    override fun onPlayFromMediaId(mediaId: String, extras: android.os.Bundle?) = mediaController.playFromMediaId(mediaId)
}
