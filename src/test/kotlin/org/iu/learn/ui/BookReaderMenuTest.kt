/*
 * Tests the book reader's menu, toolbar and note editor by acting as the book page. Messages go in
 * through BookReaderViewModel.postMessage, and RecordingShadowWebView records every script the app
 * evaluates in the WebView so the tests can search them. Each test stores a session, launches the
 * app, opens the downloaded book with openBook() and then checks the page scripts, the Compose
 * tree or the posts the backend received. Scripts are matched by substrings of their JSON, such as
 * a topic name and an anchor id.
 */
package org.iu.learn.ui

import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.openDownloadedBook
import org.iu.learn.storeSession
import org.iu.learn.ui.bookreader.BookReaderViewModel
import org.iu.learn.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Keeps every script the app runs in the page, not only the last. */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    /**
     * A CopyOnWriteArrayList lets wait conditions iterate the list while scripts are appended.
     */
    val scripts = CopyOnWriteArrayList<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        // Still calls ShadowWebView, so its own record of the last script stays current.
        super.evaluateJavascript(script, callback)
    }
}

/** The book reader's menu, toolbar controls and note editor, from the course's learn tab for user "ada"; the test plays the book page's part. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingShadowWebView::class])
class BookReaderMenuTest {
    /**
     * The backend rule is outermost, so it runs around the whole app.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun theMenuMarksTheCurrentChapterAndChoosingOneScrollsThere() {
        storeSession()
        launchApp().use { scenario ->
            val (reader, page) = openBook(scenario)
            compose.onNodeWithText("Menu").performClick()
            compose.waitForText("Table of contents")
            // A position anchor in unit 2 reports where the reader is; the menu should then select
            // chapter 2.
            reader.postMessage("""{"topic":"AnchoredElement","payload":{"id":"position","type":"position","location":{"unitIndex":2,"percentage":0.6}}}""", "")
            // assertIsSelected throws until the selection shows, so runCatching turns it into a
            // condition.
            compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("2 Supervised Learning").assertIsSelected() }.isSuccess }
            compose.onNodeWithText("1 Introduction to Machine Learning").performScrollTo().performClick()
            // Choosing chapter 1 sends a ScrollToAnchor with its section id u1, then closes the
            // menu.
            compose.waitUntil(5_000) { page.scripts.any { "\"ScrollToAnchor\"" in it && "\"u1\"" in it } }
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Table of contents").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun highlightsNotesAndBookmarksAreSavedSentToThePageAndSynced() {
        storeSession()
        launchApp().use { scenario ->
            val (reader, page) = openBook(scenario)
            // A text selection followed by a practice-coloured highlight opens the note editor
            // with its Save button.
            reader.postMessage(TEXT_SELECTED, "")
            reader.postMessage(highlight("hl-1", "practice", 1, "a model"), "")
            compose.waitForText("Save")
            compose.onNode(hasSetTextAction()).performTextInput("Check the definition")
            compose.onNodeWithText("Save").performClick()
            // Saving sends the note in an upsert with isDeletingMissing false.
            compose.waitUntil(5_000) { page.scripts.any { "\"isDeletingMissing\":false" in it && "\"type\":\"note\"" in it } }
            compose.onNodeWithText("Done").performClick()
            // Done confirms the first highlight to the page.
            compose.waitUntil(5_000) { page.scripts.any { "\"ConfirmAnchor\"" in it && "\"hl-1\"" in it } }
            reader.postMessage(TEXT_SELECTED, "")
            reader.postMessage(highlight("hl-2", "normal", 1, "a feature"), "")
            compose.waitForText("Save")
            // The second highlight reaches the page before it is deleted from the editor.
            compose.waitUntil(5_000) { page.scripts.any { "UpsertAnchors" in it && "\"hl-2\"" in it } }
            compose.onNodeWithText("Delete").performSemanticsAction(SemanticsActions.OnClick)
            // Conditions on the page or the backend alone don't run the main looper: waitForIdle lets the deletion reach the page.
            compose.waitUntil(5_000) { compose.waitForIdle(); page.scripts.last { "UpsertAnchors" in it }.let { "\"hl-1\"" in it && "\"hl-2\"" !in it } }
            reader.postMessage("""{"topic":"AnchoredElement","payload":{"id":"bm-1","type":"bookmark","location":{"unitIndex":2,"percentage":0.7}}}""", "")
            // The bookmark must appear in the newest upsert, not merely in an earlier one.
            compose.waitUntil(5_000) { compose.waitForIdle(); page.scripts.last { "UpsertAnchors" in it }.contains("\"bm-1\"") }
            compose.onNodeWithText("Menu").performClick()
            compose.waitUntil(10_000) {
                compose.waitForIdle()
                // One sync to the book's anchors must carry the note text, the bookmark and hl-2
                // in its deleted list.
                backendRule.backend.posts.any { (path, body) ->
                    path == "/users/u-ada/books/src-dlbdsml01/anchors" && "Check the definition" in body && "\"bm-1\"" in body && "\"deleted\":[\"hl-2\"]" in body
                }
            }
        }
    }

    @Test
    fun theNotesAndHighlightsListIsGroupedByChapterFilteredByColourAndJumpsToTheChosenOne() {
        storeSession()
        launchApp().use { scenario ->
            val (reader, page) = openBook(scenario)
            // Two highlights, one normal in unit 1 and one practice in unit 2, fill the list under
            // two chapters.
            reader.postMessage(highlight("hl-a", "normal", 1, "alpha passage"), "")
            reader.postMessage(highlight("hl-b", "practice", 2, "beta passage"), "")
            compose.onNodeWithText("Menu").performClick()
            compose.waitForText("alpha passage")
            compose.waitForText("Supervised Learning")
            // The Practice filter leaves only the practice-coloured entry, so alpha passage
            // disappears.
            compose.onNodeWithText("Practice").performScrollTo().performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("alpha passage").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("beta passage").performScrollTo().performClick()
            // Choosing an entry scrolls the page to that highlight's anchor.
            compose.waitUntil(5_000) { page.scripts.any { "\"ScrollToAnchor\"" in it && "\"hl-b\"" in it } }
        }
    }

    @Test
    fun theProgressSliderScrollsTheVerticalBookToItsFraction() {
        storeSession()
        launchApp().use { scenario ->
            val (reader, page) = openBook(scenario)
            // A screen 800 px high in a book 4800 px high, scrolled 400 px down.
            reader.postMessage("""{"topic":"ScreenUpdateEvent","payload":{"screenPosition":{"height":800,"width":400,"totalHeight":4800,"totalWidth":400,"offsetLeft":0,"offsetTop":400,"x":0}}}""", "")
            val slider = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            // Progress is offsetTop over the scrollable height: 400 / (4800 − 800) = 0.1.
            compose.waitUntil(5_000) { slider.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current == 0.1f }
            slider.performSemanticsAction(SemanticsActions.SetProgress) { it(0.25f) }
            // A quarter of the 4000 px the page scrolls, once the slider's 300 ms debounce has passed on the main looper.
            compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); page.scripts.any { "\"ScrollTo\"" in it && "{\"x\":0,\"y\":1000}" in it } }
        }
    }

    @Test
    fun theFeedbackControlShowsTheFeedbackCardUntilItIsClosed() {
        storeSession()
        launchApp().use { scenario ->
            openBook(scenario)
            // The toolbar's Feedback control opens the feedback card, and Close must remove its
            // question.
            compose.onNodeWithText("Feedback").performClick()
            compose.waitForText("How do you like learning with IU Learn?")
            compose.onNodeWithText("Close").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("How do you like learning with IU Learn?").fetchSemanticsNodes().isEmpty() }
        }
    }

    /** Opens the course's downloaded book and plays the page until the book is loaded. */
    private fun openBook(scenario: ActivityScenario<MainActivity>): Pair<BookReaderViewModel, RecordingShadowWebView> {
        val webView = compose.openDownloadedBook(scenario)
        // Shadow.extract returns this test's shadow class, which keeps every script.
        val page = Shadow.extract<RecordingShadowWebView>(webView)
        val reader = page.getJavascriptInterface("Android") as BookReaderViewModel
        scenario.onActivity { page.webChromeClient.onProgressChanged(webView, 100) }
        reader.postMessage("""{"topic":"ContentReady","payload":{}}""", "")
        // ContentReady makes the app send LoadBook; only after LoadBook is seen does the page
        // report LoadComplete.
        compose.waitUntil(5_000) { page.scripts.any { "\"LoadBook\"" in it } }
        reader.postMessage("""{"topic":"LoadComplete","payload":{}}""", "")
        compose.waitForText("Menu")
        return reader to page
    }

    /**
     * percentage is 0.<unit>, e.g. unit 2 gives 0.2; the colour goes in as the highlight's
     * background.
     */
    private fun highlight(id: String, colour: String, unit: Int, text: String) =
        """{"topic":"AnchoredElement","payload":{"id":"$id","type":"highlight","color":{"background":"$colour"},"location":{"unitIndex":$unit,"percentage":0.$unit},"text":{"selectionType":"text","selectedContent":"$text"}}}"""

    private companion object {
        /**
         * Sent before a highlight, as a page would send it when text is selected.
         */
        const val TEXT_SELECTED = """{"topic":"TextSelected","payload":{"text":{"selectionType":"text","selectedContent":"a"}}}"""
    }
}
