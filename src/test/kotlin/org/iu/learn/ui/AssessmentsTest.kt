/*
 * Drives the reader's self-check quizzes end to end, playing the quiz page through the view model
 * the WebView exposes as "Android". One test checks the menu's quiz list. The other opens a quiz
 * under the dark theme, has the page report readiness and a finished attempt, and checks both the
 * menu's result and the backend's copy.
 */
package org.iu.learn.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.openDownloadedBook
import org.iu.learn.storeSession
import org.iu.learn.ui.assessment.AssessmentViewModel
import org.iu.learn.ui.bookreader.BookReaderViewModel
import org.iu.learn.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The book's self-check quizzes from the reader's menu, for the stored session of user "ada". */
@RunWith(AndroidJUnit4::class)
class AssessmentsTest {
    /**
     * Order 0 wraps the Compose rule, so the backend is up before the app and is shut down after
     * it.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun theReaderMenuListsTheBooksQuizzesWithTheirState() {
        storeSession()
        launchApp().use { scenario ->
            openReaderMenu(scenario)
            compose.waitForText("Self-check 1: Introduction to Machine Learning")
            compose.waitForText("Self-check 2: Supervised Learning")
            // Both quizzes must show "Not started" at the same time, not just one.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Not started").fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun aChosenQuizFollowsTheDarkThemeAndItsResultIsSavedSentAndShownInTheMenu() {
        storeSession(themeMode = "dark")
        launchApp().use { scenario ->
            openReaderMenu(scenario)
            compose.waitForText("Self-check 2: Supervised Learning")
            // The click is sent as the node's semantic action rather than a touch.
            compose.onNodeWithText("Self-check 2: Supervised Learning").performSemanticsAction(SemanticsActions.OnClick)
            var found: WebView? = null
            compose.waitUntil(10_000) {
                scenario.onActivity { found = it.window.decorView.findQuizWebView() }
                found != null
            }
            val page = shadowOf(found!!)
            // The quiz page is loaded from the book's quizzes folder with the chosen quiz's id.
            assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.endsWith("/books/src-dlbdsml01/quizzes/quiz.html?quizId=q-dlbdsml01-2"))
            val quiz = page.getJavascriptInterface("Android") as AssessmentViewModel
            // After the page reports 100 % load progress, the app is expected to push its theme
            // script, which the next line waits for.
            scenario.onActivity { page.webChromeClient.onProgressChanged(found!!, 100) }
            compose.waitUntil(5_000) { page.lastEvaluatedJavascript.orEmpty().let { it.contains("SET_THEME") && it.contains("dark") } }
            quiz.postMessage("""{"id":"p-1","messageType":"API_IS_READY","message":{}}""", "")
            // The finished attempt scores 1 of 2, which the menu shows as "Passed (50 %)"; it
            // travels as a JSON string inside the message, hence the escaped quotes.
            val state = """{\"quizId\":\"q-dlbdsml01-2\",\"assessmentType\":\"self-check\",\"inProgress\":false,\"latestQuestion\":2,""" +
                """\"score\":1,\"maxScore\":2,\"answers\":[{\"questionType\":\"single-choice\",\"questionId\":2,""" +
                """\"startedAt\":\"t1\",\"finishedAt\":\"t2\",\"score\":1,\"maxScore\":1,\"value\":\"true\"}]}"""
            quiz.postMessage("""{"id":"p-2","messageType":"LEAVE_QUIZ","message":{"quiz":"$state"}}""", "")
            compose.waitForText("Passed (50 %)")
            compose.onNodeWithText("Self-check 1: Introduction to Machine Learning").assertExists()
            // The same attempt must also reach the backend under the user's quiz path.
            compose.waitUntil(5_000) { backendRule.backend.posts.any { it.first == "/users/u-ada/quizzes/q-dlbdsml01-2" && it.second.contains("\"score\":1") } }
        }
    }

    /** From the course's learn tab to the downloaded book, the page loaded, then the reader's menu. */
    private fun openReaderMenu(scenario: ActivityScenario<MainActivity>) {
        val webView = compose.openDownloadedBook(scenario)
        val page = shadowOf(webView)
        // The reader's view model is the WebView's "Android" interface; posting to it plays the
        // book page.
        val reader = page.getJavascriptInterface("Android") as BookReaderViewModel
        scenario.onActivity { page.webChromeClient.onProgressChanged(webView, 100) }
        // ContentReady, then LoadComplete, is the page's load sequence; the menu is waited for
        // after it.
        reader.postMessage("""{"topic":"ContentReady","payload":{}}""", "")
        reader.postMessage("""{"topic":"LoadComplete","payload":{}}""", "")
        compose.waitForText("Menu")
        compose.onNodeWithText("Menu").performClick()
    }

    /** The quiz's WebView: the one whose page talks to an AssessmentViewModel. */
    private fun View.findQuizWebView(): WebView? = when {
        // The reader's WebView stays in the tree, so the quiz's WebView is told apart by its
        // interface type.
        this is WebView && shadowOf(this).getJavascriptInterface("Android") is AssessmentViewModel -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findQuizWebView() }
        else -> null
    }
}
