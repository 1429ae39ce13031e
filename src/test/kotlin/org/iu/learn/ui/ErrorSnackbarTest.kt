/*
 * Checks how the app reports a failing remote configuration call. A dispatcher wraps the shared
 * backend and counts every request for the force-update path. While codes are queued, it answers
 * that request with the next code instead of the backend's reply. Each test queues a single code
 * before launching, so only the first configuration call fails and later calls reach the backend.
 */
package org.iu.learn.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The remote configuration fails with the codes queued in [failures] before the stand-in answers. */
@RunWith(AndroidJUnit4::class)
class ErrorSnackbarTest {
    /**
     * Both lists are written on the server's dispatch threads and read on the test thread, hence
     * copy-on-write lists.
     */
    private val failures = CopyOnWriteArrayList<Int>()
    private val configCalls = CopyOnWriteArrayList<String>()

    /**
     * Order 0 makes the backend rule the outer rule, so the server is up before the compose rule
     * starts and outlives it.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule(wrap = { backend ->
        object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path == "/config/force-update") {
                    configCalls += request.path!!
                    // removeFirstOrNull lets each queued code answer exactly one call. With the
                    // queue empty, the request falls through to the backend.
                    failures.removeFirstOrNull()?.let { return MockResponse().setResponseCode(it) }
                }
                return backend.answer(request)
            }
        }
    })

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun failedCallShowsTheRetrySnackbarAndRetryRunsItAgain() {
        failures += 503
        launchApp().use {
            // The configuration call is answered 503, so the error snackbar carries the code after
            // a line break.
            compose.settle()
            compose.waitForText("Something went wrong. Please try again.\n#503")
            compose.onNodeWithText("Retry").performClick()
            // The call runs again on the network's threads.
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); configCalls.size == 2 }
            compose.settle()
            // The retried call finds the queue empty and gets the backend's answer, so no Retry
            // action remains.
            compose.onNodeWithText("Retry").assertDoesNotExist()
        }
    }

    @Test
    fun unauthorisedCallShowsSessionExpired() {
        // A 401 takes a different branch from 503: the session-expired message, with no code
        // appended.
        failures += 401
        launchApp().use {
            compose.settle()
            compose.waitForText("Your session has expired. Please sign in again.")
        }
    }
}
