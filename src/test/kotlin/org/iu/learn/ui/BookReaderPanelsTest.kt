/*
 * Drives the book reader's panels under Robolectric, with the test acting as the JavaScript page.
 * It posts the page's messages straight into the view model that is bound to the WebView as its
 * "Android" interface. It reads what the app sent back from the shadow WebView's last evaluated
 * script. Every test stores a session, launches the app and calls openBook first, so the page
 * handshake ContentReady, LoadBook, LoadComplete is done before any panel is touched. Waits run
 * the main looper in small steps, so queued work, script evaluation included, happens while the
 * condition is checked.
 */
package org.iu.learn.ui

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.openDownloadedBook
import org.iu.learn.storeSession
import org.iu.learn.ui.bookreader.BookReaderViewModel
import org.iu.learn.ui.bookreader.fullscreenDetail.FullScreenDetailViewModel
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** The book reader's font settings, search and full-screen detail; the test plays the book page's part. */
@RunWith(AndroidJUnit4::class)
class BookReaderPanelsTest {
    /**
     * Order 0 makes the backend rule the outer one, so the backend is up before the compose rule
     * starts and is still up after it ends.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun fontSettingsReachTheOpenBookAndTheSizeIsSaved() {
        storeSession()
        launchApp().use { scenario ->
            val (page, _) = openBook(scenario)
            // Opens the text settings panel; the size options appear only once it is composed,
            // hence the wait for the 120 % entry.
            compose.onNodeWithText("Text").performClick()
            compose.waitForText("120 %")
            compose.onNodeWithText("120 %").performClick()
            // Picking 120 % must reach the page as the multiplier 1.2; the check matches a raw
            // JSON fragment, so key order and spacing in the sent script matter.
            page.waitForScript("\"fontSizeMultiplier\":1.2")
            compose.onNodeWithText("OpenDyslexic font").performClick()
            page.waitForScript("\"fontFamily\":\"open_dyslexic\"")
            compose.onNodeWithText("Bionic reading").performClick()
            page.waitForScript("\"isEnabled\":true")
            // The size is saved as the percentage, not the multiplier: 120 % is stored as the int
            // 120, and the default 0 makes a missing key fail the assertion.
            val settings = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("settings", Context.MODE_PRIVATE)
            assertEquals(120, settings.getInt("reader_font_size", 0))
        }
    }

    @Test
    fun aSearchGoesToTheBookItsResultsAreListedAndOneJumpsThere() {
        storeSession()
        launchApp().use { scenario ->
            val (page, reader) = openBook(scenario)
            compose.onNodeWithText("Menu").performClick()
            // The search field is the only node with a set-text action, so it is found that way
            // rather than by its label.
            compose.onNode(hasSetTextAction()).performTextInput("features")
            compose.onNode(hasSetTextAction()).performImeAction()
            // The IME action sends the query; the awaited fragment is the Search topic with the
            // typed string as its payload.
            page.waitForScript("\"Search\",\"payload\":{\"string\":\"features\"")
            compose.waitForText("Search the book for a word or phrase.")
            // Plays the page's answer: one batch marked final, with two hits in unit 1, cycles 2
            // and 3.
            reader.postMessage(
                """{"topic":"CompiledSearchResultAnchors","payload":{"isFinalBatch":true,"searchResultsBatch":[
                {"id":"search-1","location":{"unitIndex":1,"cycleIndex":2},"text":{"selectedContent":"Data and features"}},
                {"id":"search-2","location":{"unitIndex":1,"cycleIndex":3},"text":{"selectedContent":"Scaling features"}}]}}""",
                "",
            )
            compose.waitForText("2 results")
            // Hits are grouped by unit: unitIndex 1 is shown as Unit 1, and cycleIndex 3 within it
            // as Section 1.3.
            compose.onNodeWithText("Unit 1").assertExists()
            // The second hit may lie outside the composed part of the list, so the list is
            // scrolled to it before its section label is checked.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Scaling features"))
            compose.onNodeWithText("Section 1.3").assertExists()
            compose.onNodeWithText("Scaling features").performSemanticsAction(SemanticsActions.OnClick)
            // Choosing a hit sends ScrollToAnchor with that hit's id, search-2.
            page.waitForScript("\"ScrollToAnchor\",\"payload\":{\"anchorId\":\"search-2\"}")
            compose.waitUntil(5_000) { compose.onAllNodesWithText("2 results").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun aTableThePageShowsFullScreenOpensOverTheReaderAndCloses() {
        storeSession()
        launchApp().use { scenario ->
            val (_, reader) = openBook(scenario)
            // The page asks to show a table full screen, with its HTML as the payload content.
            reader.postMessage("""{"topic":"EnterFullscreen","payload":{"content":"<table><tr><td>Accuracy</td></tr></table>"}}""", "")
            // A second WebView in the tree marks the detail as shown; the test takes index 1 as
            // the detail because the depth-first walk reaches the reader's WebView first.
            compose.waitUntil(10_000) { scenario.webViews().size == 2 }
            compose.waitForIdle()
            val detail = shadowOf(scenario.webViews()[1])
            assertEquals("http://127.0.0.1:8089/microapps/reader/index.html", detail.lastLoadedUrl)
            // The detail has its own view model under the same interface name, and its postMessage
            // takes the sender's name first.
            val page = detail.getJavascriptInterface("Android") as FullScreenDetailViewModel
            // The detail page connects first; the request for the full-screen content follows only
            // after the app has answered the IU_CONNECTING handshake.
            page.postMessage("reader", """{"type":"init","topic":"IU_CONNECTING","payload":{"name":"reader","messagePrefix":"reader"}}""")
            detail.waitForScript("IU_CONNECTING")
            // The reply to LoadFullscreen must carry both the table's text and the book id.
            page.postMessage("reader", """{"type":"request","id":"7","topic":"LoadFullscreen","payload":null}""")
            detail.waitForScript("Accuracy")
            detail.waitForScript("book-dlbdsml01")
            compose.onNodeWithText("Close").performClick()
            compose.waitUntil(5_000) { scenario.webViews().size == 1 }
        }
    }

    /** Opens the downloaded book of Machine Learning's cycle 1.2 and lets the page report it loaded. */
    private fun openBook(scenario: ActivityScenario<MainActivity>): Pair<ShadowWebView, BookReaderViewModel> {
        val webView = compose.openDownloadedBook(scenario)
        val page = shadowOf(webView)
        val reader = page.getJavascriptInterface("Android") as BookReaderViewModel
        // Reporting 100 % progress through the chrome client tells the app that the page finished
        // loading; onActivity runs this on the main thread.
        scenario.onActivity { page.webChromeClient.onProgressChanged(webView, 100) }
        reader.postMessage("""{"topic":"ContentReady","payload":{}}""", "")
        // The app answers ContentReady by evaluating LoadBook, and only then does LoadComplete
        // follow.
        page.waitForScript("\"LoadBook\"")
        reader.postMessage("""{"topic":"LoadComplete","payload":{}}""", "")
        compose.waitForText("Back")
        // The hint to download the book first still covers the bottom; the user dismisses it.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)).fetchSemanticsNodes().forEach {
            // Each pass dismisses the first node that still offers Dismiss. The fetched list only
            // sets how many passes run, so an empty list dismisses nothing.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)).performSemanticsAction(SemanticsActions.Dismiss)
        }
        return page to reader
    }

    /**
     * Polls for up to ten seconds. Each check first runs 100 ms of main-looper work so pending
     * scripts land, then looks only at the last evaluated script, so an earlier script that held
     * the part no longer counts.
     */
    private fun ShadowWebView.waitForScript(part: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        lastEvaluatedJavascript.orEmpty().contains(part)
    }

    private fun ActivityScenario<MainActivity>.webViews(): List<WebView> {
        val found = mutableListOf<WebView>()
        fun View.collect() {
            // Collects WebViews depth first without descending into them; onActivity returns only
            // after the walk, so found is complete when it is returned.
            if (this is WebView) found += this else if (this is ViewGroup) (0 until childCount).forEach { getChildAt(it).collect() }
        }
        onActivity { it.window.decorView.collect() }
        return found
    }
}
