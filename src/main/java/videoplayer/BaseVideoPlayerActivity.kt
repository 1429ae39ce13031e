/*
 * Marks every activity built on this base as full-screen by writing the screen-mode extra into its
 * intent.
 */
package videoplayer

import android.os.Bundle
import androidx.activity.ComponentActivity
import dagger.hilt.android.AndroidEntryPoint

/** The intent extra (and saved state key) that tells a video player's view model its screen mode. */
const val EXTRA_KEY_SCREEN_MODE = "videoplayer.EXTRA_KEY_SCREEN_MODE"

/**
 * The video player's activity base: a Hilt entry point, so its screen gets its view models from Hilt.
 * Its players are full-screen players.
 */
@AndroidEntryPoint
open class BaseVideoPlayerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Written before super.onCreate, replacing any mode the caller sent, so the intent already
        // holds it while the base class sets up.
        intent.putExtra(EXTRA_KEY_SCREEN_MODE, ScreenMode.FULLSCREEN.name)
        super.onCreate(savedInstanceState)
    }
}
