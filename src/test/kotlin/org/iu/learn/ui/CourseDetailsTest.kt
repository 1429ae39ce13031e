/*
 * Tests the course details screen opened from home: the title and tabs, the overview's load, retry
 * and refresh, the learn tab's book download and navigation, and the videos tab's media commands.
 * A wrapping dispatcher counts every request per path and answers 503 for the call numbers listed
 * in failingCalls; all other requests go to the backend, so a test can fail one particular call of
 * a path. The helpers at the end read private fields by reflection, the activity's navController
 * and the videos view model's mediaCommandQueue, to check navigation arguments and queued commands
 * that the UI does not show.
 */
package org.iu.learn.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.scheduler.Requirements
import common.CommandQueue
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import media.MediaCommand
import media.MediaItem
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.ui.courseDetails.overview.OverviewViewModel
import org.iu.learn.ui.courseDetails.videos.VideosViewModel
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import service.BaseDownloadServiceEntryPoint

/** Course details from home, for the stored session of user "ada"; [failingCalls] makes the given calls of a path fail with 503. */
@RunWith(AndroidJUnit4::class)
class CourseDetailsTest {
    /**
     * Maps a request path to the 1-based call numbers that fail. Tests change it mid-run while the
     * server's threads read it on each request, hence the concurrent map.
     */
    private val failingCalls = ConcurrentHashMap<String, Set<Int>>()
    /**
     * Counts calls per path over the whole test and is never reset, so call numbers keep rising
     * across retries and refreshes.
     */
    private val calls = ConcurrentHashMap<String, AtomicInteger>()

    @get:Rule(order = 0)
    val backendRule = BackendRule(wrap = { backend ->
        object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // Numbers calls from 1: the first request to a path gets 1, the second gets 2.
                val call = calls.getOrPut(path) { AtomicInteger() }.incrementAndGet()
                // A path with no entry fails nothing, because orEmpty yields an empty set.
                return if (call in failingCalls[path].orEmpty()) MockResponse().setResponseCode(503) else backend.answer(request)
            }
        }
    })

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun aCourseShowsItsTitleAndTheTabsItsContentAllowsOrTheErrorThatStoppedIt() {
        storeSession()
        launchApp().use { scenario ->
            openCourse("Mathematics: Analysis")
            compose.waitForText("This course could not be loaded.")
            // Back returns home, so the next course is opened from the list again.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            openCourse("Introduction to Programming with Python")
            compose.waitForText("Overview")
            compose.onNodeWithText("Introduction to Programming with Python").assertExists()
            compose.onNodeWithText("Learn").assertExists()
            // Only the tabs the course content allows appear: Learn does here, Videos does not.
            compose.onNodeWithText("Videos").assertDoesNotExist()
        }
    }

    @Test
    fun theOverviewShowsTheCourseDetailsOnceAFailedLoadIsRetried() {
        // The screen's call for the title and tabs passes; the overview's own call fails.
        failingCalls["/courses/DLBDSML01/details"] = setOf(2)
        storeSession()
        launchApp().use { scenario ->
            openCourse("Machine Learning")
            compose.waitForText("Something went wrong. Please try again.\n#503")
            compose.onNodeWithText("This course could not be loaded.").assertExists()
            // Retry is the third details call, and it passes because only call 2 fails.
            compose.onNodeWithText("Retry").performClick()
            compose.waitForText("Prof. Dr. Grace Hopper")
            // performScrollTo throws if no node has the text, so this also checks that every item
            // exists, even those below the visible area.
            listOf(
                "0 % completed",
                "2 units · 3 videos · 4 quizzes · 2 self-assessments · 3 audio cycles",
                "• Evaluate models with cross-validation.",
                "Grace Hopper teaches data science.\nHer research is on interpretable models.",
                "Supervised Learning",
            ).forEach { compose.onNodeWithText(it).performScrollTo() }

            // A pull to refresh that fails ends loading and keeps the overview.
            failingCalls["/courses/DLBDSML01/details"] = setOf(2, 4)
            // Swiping down from the progress line pulls to refresh. Calls so far are 1 for the
            // screen, 2 failed, and 3 for the retry, so this refresh is call 4 and fails.
            compose.onNodeWithText("0 % completed").performScrollTo().performTouchInput { swipeDown(centerY, centerY + 800f) }
            // Each check advances the compose clock by 100 ms so timed work goes on; the wait ends
            // once the fourth details call has been made.
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); calls.getValue("/courses/DLBDSML01/details").get() == 4 }
            compose.settle()
            compose.onNodeWithText("Prof. Dr. Grace Hopper").assertExists()
            scenario.onActivity {
                // ViewModelProvider on the current back stack entry returns the instance already
                // made for that entry, so its loading flag is the screen's own.
                val overview = ViewModelProvider(it.navController().currentBackStackEntry!!)[OverviewViewModel::class.java]
                assertFalse(overview.uiState.value!!.loading)
            }
        }
    }

    @Test
    fun theLearnTabDownloadsTheBookThenOpensItAtACycleAndOpensACyclesAudio() {
        storeSession()
        launchApp().use { scenario ->
            openCourse("Machine Learning")
            openTab("Learn")
            compose.waitForText("1.2 Data and Features")
            compose.onNodeWithText("1.2 Data and Features").performClick()
            // Opening a cycle before the book is downloaded only shows the download hint.
            compose.waitForText("Download the book to read it.")
            compose.onNodeWithText("Download book").performClick()
            compose.waitForText("Open book")
            val context = ApplicationProvider.getApplicationContext<Context>()
            // The download writes the book under books/book-dlbdsml01 in app storage, and its
            // index must hold the served content.
            assertTrue(File(context.filesDir, "books/book-dlbdsml01/index.html").readText().contains("Stand-in book content"))
            compose.onNodeWithText("1.2 Data and Features").performClick()
            compose.settle()
            // Once the book is downloaded, the same cycle opens the reader, whose route carries
            // the course code and the cycle id c1-2 for cycle 1.2.
            assertEquals("DLBDSML01" to "c1-2", scenario.currentArguments().let { it.getString("bookCourseCode") to it.getString("bookCycleId") })
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForText("Listen")
            // The first Listen belongs to cycle 1.1, so the audio route gets c1-1 and shows that
            // cycle's title.
            compose.onAllNodesWithText("Listen").onFirst().performClick()
            compose.waitForText("What Is Learning?")
            assertEquals("DLBDSML01" to "c1-1", scenario.currentArguments().let { it.getString("listenCourseCode") to it.getString("cycleId") })
        }
    }

    @Test
    fun theVideosTabRemembersTheChosenPlaylistAndQueuesTheDownloadAndRemovalOfAVideo() {
        storeSession()
        launchApp().use { scenario ->
            openCourse("Machine Learning")
            openTab("Videos")
            compose.waitForText("Models in Practice")
            compose.onNodeWithText("Models in Practice").performClick()
            compose.waitForText("Decision Trees")
            // The queue is fetched while the videos screen is still the current back stack entry,
            // since the helper looks the view model up there.
            val queue = scenario.mediaCommands()
            val trees = listOf(MediaItem("Decision Trees", "1_trees", "http://127.0.0.1:8089/videos/1_trees.mp4"))
            compose.onNodeWithText("Download").performClick()
            compose.settle()
            // The tab only queues the download: the last command must enqueue the single chosen
            // video with its title, id and URL.
            assertEquals(MediaCommand.Enqueue(trees), queue.drain().last())

            // The download itself is the media service's part; here the download manager runs it.
            val downloads = EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext<Context>(), BaseDownloadServiceEntryPoint::class.java)
                .mediaDownloader().downloadManager
            scenario.onActivity {
                // Requirements(0) sets no network or charging conditions, so the download may
                // start at once; onActivity keeps these calls on the main thread.
                downloads.requirements = Requirements(0)
                // The download id matches the media item's id, 1_trees.
                downloads.addDownload(DownloadRequest.Builder("1_trees", Uri.parse(trees.single().url)).build())
                downloads.resumeDownloads()
            }
            compose.waitForText("Remove download")
            compose.onNodeWithText("Remove download").performClick()
            compose.settle()
            // Removal is likewise only queued: the last command deletes the same single item.
            assertEquals(MediaCommand.DeleteDownload(trees), queue.drain().last())

            // Leaving and reopening the course checks that the chosen playlist outlived the
            // screen, because it is now listed above the other one.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            openCourse("Machine Learning")
            openTab("Videos")
            compose.waitForText("Models in Practice")
            // A smaller root-relative top means the node sits higher on the screen.
            val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
            assertTrue(top("Models in Practice") < top("Machine Learning Basics"))
        }
    }

    private fun openCourse(name: String) {
        compose.waitForText(name)
        // The name can appear more than once on home, so the last match is the one scrolled to and
        // clicked.
        compose.onAllNodesWithText(name).onLast().performScrollTo().performClick()
    }

    private fun openTab(name: String) {
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
    }
}

/** The commands queued so far, each taken off the queue. */
private fun CommandQueue<MediaCommand>.drain(): List<MediaCommand> = runBlocking {
    // Each read waits at most 100 ms, and the first read that times out ends the loop. An empty
    // queue therefore yields an empty list after about 100 ms, and each command is marked handled
    // by its id before the next read.
    buildList {
        while (true) {
            val event = withTimeoutOrNull(100) { getCommands().first() } ?: break
            onCommandHandled(event.id)
            add(event.content)
        }
    }
}

/** The media command queue, as the videos tab's view model holds it. */
@Suppress("UNCHECKED_CAST")
private fun ActivityScenario<MainActivity>.mediaCommands(): CommandQueue<MediaCommand> {
    var queue: CommandQueue<MediaCommand>? = null
    onActivity { activity ->
        val entry = activity.navController().currentBackStackEntry!!
        val viewModel = ViewModelProvider(entry)[VideosViewModel::class.java]
        // The queue is a private field read by reflection; the unchecked cast takes it as holding
        // media commands.
        queue = VideosViewModel::class.java.getDeclaredField("mediaCommandQueue").apply { isAccessible = true }.get(viewModel) as CommandQueue<MediaCommand>
    }
    // onActivity runs its block on the main thread and returns after it, so queue has been set by
    // now.
    return queue!!
}

private fun ActivityScenario<MainActivity>.currentArguments(): Bundle {
    var arguments: Bundle? = null
    // The entry may be null or carry no arguments, and the !! below then throws.
    onActivity { activity -> arguments = activity.navController().currentBackStackEntry?.arguments }
    return arguments!!
}

/**
 * navController is a private field of MainActivity, so it is read reflectively from the given
 * activity.
 */
private fun MainActivity.navController(): NavHostController =
    MainActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(this) as NavHostController
