/*
 * Plays course videos through a MediaService built with Robolectric and checks that UI actions
 * reach its player. The actions covered are pause and seek in the inline player, the full-screen
 * VideoPlayerActivity and its system bars, a single video opened by a PlayerCommand, and the image
 * quality, subtitle and speed settings. playVideo creates the service before navigating to a video
 * and returns it, so assertions read service.player directly. The player loads media over HTTP on
 * its own threads, so waitForPlayer polls in real time while idling the main looper; UI waits go
 * through the Compose clock.
 */
package org.iu.learn.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.exoplayer2.C
import common.Event
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import media.MediaMetadata
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.ui.courseDetails.videos.player.VideoPlayerActivity
import org.iu.learn.ui.media.MediaService
import org.iu.learn.ui.media.PlayerCommandCollector
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import playercommands.PlayerCommand

/** The video player, inline in the videos tab and full screen, for the stored session of user "ada". */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class VideoPlayerTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun aVideoChosenInTheVideosTabPlaysInTheInlinePlayerWhichPausesAndSeeksIt() {
        storeSession()
        launchApp().use {
            val service = playVideo("Features and Labels")
            // The chosen title maps to this media id.
            assertEquals("0_pl_basics/1_features", service.player.currentMediaItem?.mediaId)
            // The title is shown twice, once in the video list and once by the player.
            assertEquals(2, compose.onAllNodesWithText("Features and Labels").fetchSemanticsNodes().size)

            compose.onNodeWithText("Pause").performClick()
            compose.waitForText("Play")
            assertFalse(service.player.playWhenReady)

            // Sets the seek bar to half; with the position expected near 2000 ms, the clip is
            // about four seconds long.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
            // Waits for the position to land in 1750..2250 ms, the same 250 ms tolerance the next
            // assertion uses.
            waitForPlayer { service.player.currentPosition in 1750L..2250L }
            assertEquals(2000.0, service.player.currentPosition.toDouble(), 250.0)
        }
    }

    @Test
    fun theFullScreenPlayerHidesTheBarsAgainReturnsToTheInlinePlayerAndPlaysASingleVideoOpenedElsewhere() {
        storeSession()
        launchApp().use {
            val service = playVideo("Features and Labels")
            // Paused, the full-screen player shows its controls.
            compose.onNodeWithText("Pause").performClick()
            compose.waitForText("Play")
            // The button starts VideoPlayerActivity; Robolectric only records the intent, so the
            // test launches the activity itself from that intent.
            compose.onNodeWithText("Full screen").performClick()
            val app = ApplicationProvider.getApplicationContext<Application>()
            ActivityScenario.launch<VideoPlayerActivity>(app.startedVideoPlayer()).use { fullScreen ->
                compose.waitForText("Exit full screen")
                fullScreen.onActivity { activity ->
                    assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
                    // The user reveals the bars; two seconds later they are hidden again.
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    activity.window.decorView.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE)
                    // Advances the main looper by two seconds, which runs the delayed hiding of
                    // the bars.
                    shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
                    // The infix and binds tighter than !=, so this tests that the fullscreen flag
                    // is set again.
                    assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
                }
                compose.onNodeWithText("Exit full screen").performClick()
                // Exit full screen finishes the activity without starting another player activity.
                fullScreen.onActivity { assertTrue(it.isFinishing) }
                assertNull(app.startedVideoPlayer())
            }

            // The book reader's producer of OpenVideo is not in this build, so the service is handed the command.
            val single = MediaMetadata("http://127.0.0.1:8089/videos/p/1_intro/format/url/protocol/http", "1_intro", "Welcome video", "")
            // Emits the command as an Event with id 1, as the collector would receive it from a
            // producer.
            runBlocking { PlayerCommandCollector(service).emit(Event(1L, PlayerCommand.OpenVideo(single))) }
            // The command starts the player activity; the test launches it from the recorded
            // intent.
            ActivityScenario.launch<VideoPlayerActivity>(app.startedVideoPlayer()).use {
                compose.waitForText("Welcome video")
                waitForPlayer { service.player.isPlaying }
                assertEquals("1_intro", service.player.currentMediaItem?.mediaId)
                // The HLS stream offers two video renditions, so the video track group holds two
                // tracks.
                assertEquals(2, service.player.currentTracks.groups.first { it.type == C.TRACK_TYPE_VIDEO }.length)
            }
        }
    }

    @Test
    fun theChosenImageQualitySubtitlesAndSpeedReachThePlayer() {
        storeSession()
        launchApp().use {
            val service = playVideo("Features and Labels")
            compose.onNodeWithText("Settings").performClick()
            compose.waitForText("Subtitles")
            compose.onNodeWithText("Image quality").performClick()
            // The menu entries are compared by the top of their bounds, so the sorted check means
            // Automatic, Low and High appear from top to bottom.
            val choices = listOf("Automatic", "Low", "High").map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
            assertEquals(choices.sorted(), choices)
            compose.onNodeWithText("Low").performClick()
            compose.settle()
            // Choosing Low adds exactly one track selection override to the player.
            assertEquals(1, service.player.trackSelectionParameters.overrides.size)

            compose.onNodeWithText("Settings").performClick()
            compose.waitForText("Subtitles")
            compose.onNodeWithText("Subtitles").performClick()
            compose.onNodeWithText("English").performClick()
            compose.settle()
            // Choosing English sets the preferred text language to "en" and keeps text tracks
            // enabled.
            assertEquals(listOf("en"), service.player.trackSelectionParameters.preferredTextLanguages)
            assertFalse(C.TRACK_TYPE_TEXT in service.player.trackSelectionParameters.disabledTrackTypes)
            compose.onNodeWithText("Settings").performClick()
            compose.onNodeWithText("Subtitles").performClick()
            compose.onNodeWithText("Off").performClick()
            compose.settle()
            // Choosing Off disables the text track type.
            assertTrue(C.TRACK_TYPE_TEXT in service.player.trackSelectionParameters.disabledTrackTypes)

            // The speed button steps from 1× to 1.25×, and the player's playback speed follows.
            compose.onNodeWithText("1×").performClick()
            compose.waitForText("1.25×")
            compose.settle()
            assertEquals(1.25f, service.player.playbackParameters.speed)
        }
    }

    /** Opens the videos of "Machine Learning", with the media service running, and chooses the video [title]; it plays. */
    private fun playVideo(title: String): MediaService {
        // Only create() runs; the service is not started through onStartCommand.
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        compose.waitForText("Machine Learning")
        // "Machine Learning" is shown more than once; the last match is scrolled to and opened.
        compose.onAllNodesWithText("Machine Learning").onLast().performScrollTo().performClick()
        compose.waitForText("Videos")
        compose.onNodeWithText("Videos").performClick()
        compose.waitForText("Machine Learning Basics")
        compose.onNodeWithText("Machine Learning Basics").performClick()
        compose.waitForText(title)
        compose.onNodeWithText(title).performClick()
        waitForPlayer { service.player.isPlaying }
        compose.waitForText("Pause")
        return service
    }

    /** The next video player activity started, if any. */
    private fun Application.startedVideoPlayer(): Intent? =
        generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.className == VideoPlayerActivity::class.java.name }

    /** Lets the player (on its own thread, with the app's clock) and the main looper run until [condition] holds. */
    private fun waitForPlayer(condition: () -> Boolean) {
        // Up to 15 s of real time: the player loads the media over HTTP on its own threads.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            // Each pass gives the main looper 100 ms of its own clock and the player threads 20 ms
            // of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Reached only after the full 15 s without the condition holding.
        throw AssertionError("The player did not get there.")
    }
}
