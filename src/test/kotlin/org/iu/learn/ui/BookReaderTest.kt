/*
 * Follows the downloaded book through its whole run in the reader. The book's local index is
 * loaded, the page handshake is played, a tap hides the toolbar, and completion is shown when the
 * page reports the book finished. Each page message is posted straight to the reader's view model,
 * and the test checks the app's evaluated script and the composed text.
 */
package org.iu.learn.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.openDownloadedBook
import org.iu.learn.storeSession
import org.iu.learn.ui.bookreader.BookReaderViewModel
import org.iu.learn.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The book reader from the course's learn tab, for the stored session of user "ada"; the test plays the book page's part. */
@RunWith(AndroidJUnit4::class)
class BookReaderTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun theDownloadedBookOpensWithItsSettingsThenShowsToolbarProgressAndCompletion() {
        storeSession()
        launchApp().use { scenario ->
            val webView = compose.openDownloadedBook(scenario)
            val page = shadowOf(webView)
            // The reader loads the downloaded copy, whose path ends in the book's own folder; the
            // URL doubles as the failure message.
            assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.endsWith("/books/book-dlbdsml01/index.html"))
            val reader = page.getJavascriptInterface("Android") as BookReaderViewModel
            scenario.onActivity { page.webChromeClient.onProgressChanged(webView, 100) }
            reader.postMessage("""{"topic":"ContentReady","payload":{}}""", "")
            // LoadComplete may only follow once the app has answered ContentReady by evaluating
            // LoadBook.
            compose.waitUntil(5_000) { page.lastEvaluatedJavascript.orEmpty().contains("\"LoadBook\"") }
            reader.postMessage("""{"topic":"LoadComplete","payload":{}}""", "")
            compose.waitForText("Back")
            reader.postMessage("""{"topic":"InputEvent","payload":{"type":"tap"}}""", "")
            // A tap event from the page hides the toolbar, so Back leaves the semantics tree.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Back").fetchSemanticsNodes().isEmpty() }
            reader.postMessage("""{"topic":"BookFinished","payload":{}}""", "")
            compose.waitForText("You finished this book.")
        }
    }
}
