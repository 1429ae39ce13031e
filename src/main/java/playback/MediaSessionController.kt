/*
 * Holds the session and the playback-state builder that the media service sets. Until both are
 * set, playback-state updates do nothing, and metadata is stored but reaches no session.
 */
package playback

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The media session of the media service, with the builder of its playback state. */
@Singleton
class MediaSessionController @Inject constructor(@ApplicationContext val context: Context) {
    var playbackStateBuilder: PlaybackStateCompat.Builder? = null
    var mediaSession: MediaSessionCompat? = null

    /** What the session plays now, shown in the playback notification. */
    var metadata: MediaMetadataCompat? = null
        /**
         * Only updateMetadata writes it, so it is always the value last passed in, whether or not
         * a session received it.
         */
        private set

    fun updateMetadata(metadata: MediaMetadataCompat) {
        this.metadata = metadata
        mediaSession?.setMetadata(metadata)
    }

    /** Publishes the player's [state], [position] and [speed] on the session, keeping the builder's actions. */
    fun updatePlaybackState(state: Int, position: Long, speed: Float) {
        // setState changes only the state, position and speed of the shared builder, so actions
        // set on it earlier stay in every build.
        playbackStateBuilder?.let { mediaSession?.setPlaybackState(it.setState(state, position, speed).build()) }
    }
}
