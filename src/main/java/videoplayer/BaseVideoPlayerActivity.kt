package videoplayer

import androidx.activity.ComponentActivity
import dagger.hilt.android.AndroidEntryPoint

/** The video player's activity base: a Hilt entry point, so its screen gets its view models from Hilt. */
@AndroidEntryPoint
open class BaseVideoPlayerActivity : ComponentActivity()
