/*
 * Exercises the home screen for a stored session. It covers a failed context load and its retry,
 * course taps with their navigation and tracking log, continue reading into the book reader and
 * back, and sending feedback and resending it. A dispatcher wrapped around the shared backend
 * always asks the backend first. It then replaces the answer with an error code when failures
 * holds one for the request path. Each test seeds failures and the session before launching the
 * app.
 */
package org.iu.learn.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.iu.learn.BackendRule
import org.iu.learn.currentArguments
import org.iu.learn.launchApp
import org.iu.learn.storeSession
import org.iu.learn.settle
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** Home for the stored session of user "ada"; [failures] makes the next call of a path fail with a code. */
@RunWith(AndroidJUnit4::class)
class HomeTest {
    /**
     * Keyed by request path. It is written on the test thread and read on the server's dispatch
     * threads, hence the concurrent map.
     */
    private val failures = ConcurrentHashMap<String, Int>()

    @get:Rule(order = 0)
    val backendRule = BackendRule(wrap = { backend ->
        object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The backend answers even a call that is made to fail, so whatever it records
                // about the request is kept. That is why the failed feedback post appears in
                // backend.posts below.
                val answer = backend.answer(request)
                // remove returns the code and clears the entry in one step. For example, the first
                // /student/context call gets 503 and the retry gets the backend's answer.
                return failures.remove(request.path)?.let { MockResponse().setResponseCode(it) } ?: answer
            }
        }
    })

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun failedContextOffersRetryThatShowsTheProgramsCoursesAndProgress() {
        failures["/student/context"] = 503
        storeSession()
        launchApp().use {
            compose.waitForText("Something went wrong. Please try again.\n#503")
            compose.onNodeWithText("Retry").performClick()
            compose.waitForText("Data Science")
            compose.onNodeWithText("Computer Science").assertExists()
            compose.onNodeWithText("Machine Learning").assertExists()
            // Progress appears after the course names, so it is waited for separately rather than
            // asserted at once.
            compose.waitForText("20 % completed")
            compose.onNodeWithText("100 % completed").assertExists()
        }
    }

    @Test
    fun tappingACourseTracksItAndOpensItsDetails() {
        storeSession()
        launchApp().use { scenario ->
            compose.waitForText("Machine Learning")
            compose.onNodeWithText("Machine Learning").performScrollTo().performClick()
            compose.waitForText("Overview")
            // currentArguments reads the arguments of the destination now shown; the tapped course
            // is passed by its code.
            assertEquals("DLBDSML01", scenario.currentArguments().getString("courseCode"))
            // The same course code is written to the log under the app's tag, which is how the
            // tracking is observed.
            assertTrue(ShadowLog.getLogsForTag("IULearn").any { it.msg.contains("course_code=DLBDSML01") })
        }
    }

    /** Drawn as on a device (native graphics), so the reader's error snackbar lies over the course it would hide. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun continueReadingOpensTheBookOfTheCourseInProgressAndHomeStillWorksAfterBack() {
        storeSession()
        launchApp().use { scenario ->
            compose.waitForText("Continue reading")
            compose.onNodeWithText("Continue reading").performClick()
            compose.settle()
            val arguments = scenario.currentArguments()
            // The book is chosen by course code alone, with no cycle id argument.
            assertEquals("DLBCSIPP01", arguments.getString("bookCourseCode"))
            assertNull(arguments.getString("bookCycleId"))
            // The reader shows its error snackbar over the screen. Back must leave it, and the
            // home list must still take taps afterwards.
            compose.waitForText("Something went wrong. Please try again.")
            scenario.onActivity { it.onBackPressed() }
            compose.waitForText("Machine Learning")
            compose.onNodeWithText("Machine Learning").performScrollTo().performClick()
            compose.waitForText("Overview")
            assertEquals("DLBDSML01", scenario.currentArguments().getString("courseCode"))
        }
    }

    @Test
    fun feedbackIsSentAndAFailedSendCanBeSentAgain() {
        // Only the first post to this path fails; the second reaches the backend.
        failures["/users/u-ada/feedback"] = 503
        storeSession()
        launchApp().use {
            compose.waitForText("How do you like learning with IU Learn?")
            compose.onNodeWithText("Thumbs down").performScrollTo().performClick()
            compose.onNodeWithText("Design").performScrollTo().performClick()
            compose.onNodeWithText("Your feedback (optional)").performScrollTo().performTextInput("Fonts too small")
            compose.onNodeWithText("Send").performScrollTo().performClick()
            compose.waitForText("Your feedback could not be sent.")
            compose.onNodeWithText("Send again").performScrollTo().performClick()
            compose.waitForText("Thank you for your feedback!")
            // Destructuring takes the first two posts to the feedback path in order: the one
            // answered 503 and the one sent again. With fewer than two posts, the destructuring
            // throws.
            val (failed, resent) = backendRule.backend.posts.filter { it.first == "/users/u-ada/feedback" }.map { it.second }
            assertTrue(failed.contains(""""questionId":"iu-thumbsrating","rating":-1"""))
            // The chosen topic is sent as a hashtag in front of the typed text.
            assertTrue(failed.contains(""""feedbackText":"#design Fonts too small","contactMe":false"""))
            assertTrue(failed.contains(""""programFamilies":["computer-science","data-science"]"""))
            assertTrue(resent.contains(""""rating":-1"""))
            // Sent again, the body still carries the rating but no feedback text.
            assertFalse(resent.contains("feedbackText"))
        }
    }
}
