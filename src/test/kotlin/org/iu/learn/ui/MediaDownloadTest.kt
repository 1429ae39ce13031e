package org.iu.learn.ui

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.exoplayer2.scheduler.Requirements
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.ui.media.MediaDownloadService
import org.iu.learn.ui.media.MediaService
import org.iu.learn.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import service.BaseDownloadServiceEntryPoint

/** A video downloaded for offline use through the media service and the media download service. */
@RunWith(AndroidJUnit4::class)
class MediaDownloadTest {
    /** Video files take a second to arrive, so that the download is seen running. */
    @get:Rule(order = 0)
    val backendRule = BackendRule { backend ->
        object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = backend.answer(request).apply {
                if (request.path.orEmpty().startsWith("/videos/")) setBodyDelay(1, TimeUnit.SECONDS)
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()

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

            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            compose.onNodeWithText("Menu").performClick()
            compose.waitForText("Settings")
            compose.onNodeWithText("Settings").performClick()
            compose.waitForText("Downloads")
            compose.onNodeWithText("Downloads").performClick()
            compose.settle()

            // The system starts the download service with what the media service sent it; any network will do.
            val downloads = EntryPointAccessors.fromApplication(app, BaseDownloadServiceEntryPoint::class.java).mediaDownloader().downloadManager
            downloads.requirements = Requirements(0)
            val intent = generateSequence { shadowOf(app as android.app.Application).nextStartedService }.first { it.component?.className == MediaDownloadService::class.java.name }
            Robolectric.buildService(MediaDownloadService::class.java, intent).create().startCommand(0, 1)
            val running = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); compose.onAllNodes(running).fetchSemanticsNodes().isNotEmpty() }
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); compose.onAllNodes(running).fetchSemanticsNodes().isEmpty() }
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); downloads.downloadIndex.getDownload("1_trees")?.state == com.google.android.exoplayer2.offline.Download.STATE_COMPLETED }
        }
    }
}
