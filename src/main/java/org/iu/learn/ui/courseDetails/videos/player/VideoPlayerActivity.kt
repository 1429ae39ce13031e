/*
 * Shows the video player full-screen in landscape. After the base activity's setup it locks the
 * orientation to landscape, hides the status and navigation bars, and hands the screen to the
 * Compose VideoPlayerContent inside the app theme. A listener on the decor view hides the bars
 * again some time after the user brings them back.
 */
package org.iu.learn.ui.courseDetails.videos.player

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_VISIBLE

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.postDelayed

import common.AppTheme

import videoplayer.BaseVideoPlayerActivity

class VideoPlayerActivity : BaseVideoPlayerActivity() {
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // Sensor landscape lets the screen turn between the two landscape sides but never to
        // portrait; the SuppressLint above silences lint's warning about a locked orientation.
        requestedOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        window.decorView.apply {
            // Each flag is a separate bit, so combining them with xor gives the same value as or.
            @Suppress("Deprecation")
            systemUiVisibility = (
                SYSTEM_UI_FLAG_HIDE_NAVIGATION xor
                    SYSTEM_UI_FLAG_FULLSCREEN xor
                    SYSTEM_UI_FLAG_LAYOUT_STABLE xor
                    SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION xor
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN xor
                    SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )

            setOnSystemUiVisibilityChangeListener { visibility ->
                val flags = SYSTEM_UI_FLAG_FULLSCREEN xor
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION

                // Once the user reveals the system bars (FULLSCREEN no longer set), the flags are
                // re-applied after 2000 ms.
                if (visibility and SYSTEM_UI_FLAG_FULLSCREEN == SYSTEM_UI_FLAG_VISIBLE) {
                    // postDelayed here is the core-ktx extension on the decor view, so the block
                    // runs on the UI thread.
                    postDelayed(2000) {
                        systemUiVisibility = flags
                    }
                }
            }
        }

        setContent {
            AppTheme(this@VideoPlayerActivity) {
                Surface(Modifier.fillMaxSize()) {
                    VideoPlayerContent(this@VideoPlayerActivity)
                }
            }
        }
    }
}
