package org.iu.learn.ui

import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.iu.learn.BackendRule
import org.iu.learn.findWebView
import org.iu.learn.launchApp
import org.iu.learn.storeSession
import org.iu.learn.ui.bookreader.BookReaderViewModel
import org.iu.learn.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The book's self-check quizzes from the reader's menu, for the stored session of user "ada". */
@RunWith(AndroidJUnit4::class)
class AssessmentsTest {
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
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Not started").fetchSemanticsNodes().size == 2 }
        }
    }

    /** From the course's learn tab to the downloaded book, the page loaded, then the reader's menu. */
    private fun openReaderMenu(scenario: ActivityScenario<MainActivity>) {
        compose.waitForText("Machine Learning")
        compose.onAllNodesWithText("Machine Learning").onLast().performScrollTo().performClick()
        compose.waitForText("Learn")
        compose.onNodeWithText("Learn").performClick()
        compose.waitForText("1.2 Data and Features")
        compose.onNodeWithText("1.2 Data and Features").performClick()
        compose.waitForText("Download book")
        compose.onNodeWithText("Download book").performClick()
        compose.waitForText("Open book")
        compose.onNodeWithText("1.2 Data and Features").performClick()
        var found: WebView? = null
        compose.waitUntil(10_000) { scenario.onActivity { found = it.window.decorView.findWebView() }; found != null }
        val page = shadowOf(found!!)
        val reader = page.getJavascriptInterface("Android") as BookReaderViewModel
        scenario.onActivity { page.webChromeClient.onProgressChanged(found!!, 100) }
        reader.postMessage("""{"topic":"ContentReady","payload":{}}""", "")
        reader.postMessage("""{"topic":"LoadComplete","payload":{}}""", "")
        compose.waitForText("Menu")
        compose.onNodeWithText("Menu").performClick()
    }
}
