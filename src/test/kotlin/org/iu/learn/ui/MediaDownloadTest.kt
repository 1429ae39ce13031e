/*
 * Checks offline downloads end to end. It covers a video started from a course's Videos tab and
 * the book audio the learn tab fetches, both then listed on the Downloads screen reached through
 * Menu and Settings. The backend is wrapped so that video bodies arrive a second late. Each test
 * creates the media service before any downloading. runMediaDownloads drives the downloads while
 * the test watches the screen.
 */
package org.iu.learn.ui

import android.content.Context
import android.text.format.Formatter
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.iu.learn.BackendRule
import org.iu.learn.downloadBookAudio
import org.iu.learn.launchApp
import org.iu.learn.runMediaDownloads
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.ui.media.MediaService
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Videos and audio downloaded for offline use through the media service and the media download service. */
@RunWith(AndroidJUnit4::class)
class MediaDownloadTest {
    /** Video files take a second to arrive, so that the download is seen running. */
    @get:Rule(order = 0)
    val backendRule = BackendRule { backend ->
        object : Dispatcher() {
            // apply changes the backend's own response before returning it. Other paths pass
            // through unchanged, and orEmpty covers a null path.
            override fun dispatch(request: RecordedRequest) = backend.answer(request).apply {
                if (request.path.orEmpty().startsWith("/videos/")) setBodyDelay(1, TimeUnit.SECONDS)
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()

    /** Back, then Menu → Settings → Downloads. */
    private fun openDownloads(scenario: ActivityScenario<MainActivity>) {
        // Back leaves the screen the test is on before the menu is used.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.settle()
        compose.onNodeWithText("Menu").performClick()
        compose.waitForText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.waitForText("Downloads")
        compose.onNodeWithText("Downloads").performClick()
        compose.settle()
    }

    @Test
    fun aVideoTheVideosTabDownloadsIsReportedRunningOnTheDownloadsScreenUntilItIsDone() {
        storeSession()
        launchApp().use { scenario ->
            Robolectric.buildService(MediaService::class.java).create()
            compose.waitForText("Machine Learning")
            compose.onAllNodesWithText("Machine Learning").onLast().performScrollTo().performClick()
            compose.waitForText("Videos")
            compose.onNodeWithText("Videos").performClick()
            compose.waitForText("Models in Practice")
            compose.onNodeWithText("Models in Practice").performClick()
            compose.waitForText("Decision Trees")
            compose.onNodeWithText("Download").performClick()
            compose.settle()

            openDownloads(scenario)

            // A node with progress-bar range info marks a running download on the screen.
            val running = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
            // The lambda is the condition that a running download is shown. The returned object
            // gives access to the download index checked below.
            val downloads = compose.runMediaDownloads { compose.onAllNodes(running).fetchSemanticsNodes().isNotEmpty() }
            // The progress bar must then disappear once the delayed video has arrived.
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); compose.onAllNodes(running).fetchSemanticsNodes().isEmpty() }
            // The download index must hold 1_trees as completed, not merely absent from the
            // screen.
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); downloads.downloadIndex.getDownload("1_trees")?.state == com.google.android.exoplayer2.offline.Download.STATE_COMPLETED }
        }
    }

    @Test
    fun theAudioOfTheBookTheLearnTabDownloadsIsStoredAndListedWithItsSizesOnTheDownloadsScreen() {
        storeSession()
        launchApp().use { scenario ->
            Robolectric.buildService(MediaService::class.java).create()
            val files = compose.downloadBookAudio()
            // The stand-in's cycles: 60, 50 and 70 s of 8 kHz 8-bit mono after a 44-byte header.
            assertEquals(listOf(480_044L, 400_044L, 560_044L), files.map { it.length() })

            openDownloads(scenario)
            compose.waitForText("Machine Learning")
            // The Downloads screen lists downloads by course; opening the course shows its cycles
            // with their sizes.
            compose.onNodeWithText("Machine Learning").performClick()
            compose.waitForText("Regression")
            listOf("What Is Learning?", "Data and Features").forEach { compose.onNodeWithText(it).assertExists() }
            // Sizes are formatted as short file sizes for the app's context, so the expected text
            // matches the device's locale and units.
            files.forEach { compose.onNodeWithText(Formatter.formatShortFileSize(app, it.length())).assertExists() }
        }
    }
}
