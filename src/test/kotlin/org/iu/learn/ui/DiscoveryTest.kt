/*
 * Tests Discovery's offline notice, its book list and its search. While offline is true, a
 * wrapping dispatcher drops the connection for Discovery and reading-list paths and passes every
 * other request to the backend. setOnline flips that flag and also tells the app's network
 * callbacks that Wi-Fi came or went, so the app's view of the network and the server's answers
 * agree. The search tests type into the field, let 300 ms of main-looper time pass, and then check
 * the results, the navigation arguments and the WebView that opened.
 */
package org.iu.learn.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.iu.learn.BackendRule
import org.iu.learn.currentArguments
import org.iu.learn.findWebView
import org.iu.learn.launchApp
import org.iu.learn.storeSession
import org.iu.learn.settle
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Discovery for the stored session of user "ada"; while [offline], Discovery's calls find no server. */
@RunWith(AndroidJUnit4::class)
class DiscoveryTest {
    /**
     * Volatile because the test thread sets it while the server's dispatch thread reads it.
     */
    @Volatile
    private var offline = false

    @get:Rule(order = 0)
    val backendRule = BackendRule(wrap = { backend ->
        object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // Discovery calls are the /discovery/ paths plus any path ending in /reading-list;
                // every other call is answered even while offline.
                val isDiscovery = path.startsWith("/discovery/") || path.endsWith("/reading-list")
                // DISCONNECT_AT_START closes the socket before any response, so the call fails as
                // if no server were reachable.
                return if (offline && isDiscovery) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else backend.answer(request)
            }
        }
    })

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun offlineDiscoveryTellsSoAndLoadsReadingListAndAreasWithProgressOnceOnline() {
        storeSession()
        launchApp().use {
            // Home's content is awaited before the network drops.
            compose.waitForText("Machine Learning")
            setOnline(false)
            openDiscovery()
            compose.waitForText("You are offline. Discovery loads as soon as you are back online.")
            // Coming back online is all that loads Discovery here; no retry is pressed.
            setOnline(true)
            compose.waitForText("Reading list")
            listOf("Computer Science", "Data Science", "Mathematics").forEach { compose.onNodeWithText(it).assertExists() }
            // Collapsed sections show two books each, newest first; the progress is the student context's.
            compose.onAllNodesWithText("45 % completed").assertCountEquals(3)
            compose.onAllNodesWithText("On your reading list").assertCountEquals(5)
            compose.onNodeWithText("2023-11-20").assertExists()
            compose.onNodeWithText("Completed").assertExists()
            compose.onNodeWithText("20 % completed").assertExists()
            // Two of the three areas hold one book beyond the two shown while collapsed.
            compose.onAllNodesWithText("Show 1 more").assertCountEquals(2)
            compose.onNodeWithText("You are offline. Discovery loads as soon as you are back online.").assertDoesNotExist()
        }
    }

    @Test
    fun searchShowsResultsByBookFiltersThemAndOpensTheChosenPassageOnceDownloaded() {
        storeSession()
        launchApp().use { scenario ->
            openSearch()
            compose.onNode(hasSetTextAction()).performTextInput("recursion")
            // Lets 300 ms of main-looper time pass so the typed query is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            compose.waitForText("Passages (3)")
            listOf("Keywords (1)", "Questions (1)", "Videos (1)", "Mathematics: Analysis", "Recursion explained").forEach {
                compose.onNodeWithText(it).assertExists()
            }
            // The Questions filter hides the passage results and their book heading, and Close
            // brings them back.
            compose.onNodeWithText("Questions (1)").performClick()
            compose.waitForText("What ends a recursion?")
            compose.onNodeWithText("Mathematics: Analysis").assertDoesNotExist()
            compose.onNodeWithText("Close").performClick()
            compose.waitForText("Mathematics: Analysis")
            // The first tap downloads the passage's book and says so; the second tap opens it.
            compose.onNodeWithText(PASSAGE).performScrollTo().performClick()
            compose.waitForText("“Introduction to Programming with Python” is downloaded.")
            compose.onNodeWithText(PASSAGE).performScrollTo().performClick()
            compose.settle()
            val arguments = scenario.currentArguments()
            assertEquals("DLBCSIPP01", arguments.getString("bookCourseCode"))
            // The passage opens the book of course DLBCSIPP01 at cycle 2.2.
            assertEquals("2.2", arguments.getString("bookCycleId"))
            var page: String? = null
            // The WebView may appear some time after navigation, so the decor view is searched on
            // every check until one has loaded a URL.
            compose.waitUntil(10_000) { scenario.onActivity { page = it.window.decorView.findWebView()?.let { shadowOf(it).lastLoadedUrl } }; page != null }
            val context = ApplicationProvider.getApplicationContext<Context>()
            // The book loads as a file URI from its downloaded folder content-DLBCSIPP01 in app
            // storage.
            assertEquals(File(context.filesDir, "books/content-DLBCSIPP01/index.html").toURI().toString(), page)
            // single requires exactly one search post, so the query went out once, carrying the
            // typed term.
            assertTrue(backendRule.backend.posts.single { it.first == "/discovery/search" }.second.contains(""""searchTerm":"recursion""""))
        }
    }

    @Test
    fun aQueryShortenedBeforeItsSearchRunsShowsNoResultsOfTheLongerOne() {
        storeSession()
        launchApp().use {
            openSearch()
            compose.onNode(hasSetTextAction()).performTextInput("recursion")
            // The text is cut to "r" before the 300 ms pass, so no results for "recursion" may
            // ever appear.
            compose.onNode(hasSetTextAction()).performTextReplacement("r")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            // waitUntil throws when it times out, so a failure here means the results never showed
            // within 3 s; the clock moves 100 ms per check so delayed work can still fire.
            val shown = runCatching {
                compose.waitUntil(3_000) {
                    compose.mainClock.advanceTimeBy(100)
                    compose.onAllNodesWithText("Passages (3)").fetchSemanticsNodes().isNotEmpty()
                }
            }.isSuccess
            assertFalse(shown)
        }
    }

    /** From home to Discovery's search. */
    private fun openSearch() {
        compose.waitForText("Machine Learning")
        openDiscovery()
        compose.waitForText(SEARCH)
        compose.onNodeWithText(SEARCH).performClick()
        // Close appearing marks the search screen as open.
        compose.waitForText("Close")
    }

    private fun openDiscovery() {
        compose.onNodeWithText("Menu").performClick()
        compose.onNodeWithText("Discovery").performClick()
    }

    /** The device loses or gets back its Wi-Fi, and Discovery's calls fail or go through. */
    private fun setOnline(online: Boolean) {
        // The flag is set first, so the server already fails or answers by the time the callbacks
        // fire.
        offline = !online
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        // Every registered callback hears the change: going online reports the active network with
        // Wi-Fi capabilities, and going offline reports that network as lost.
        shadowOf(connectivity).networkCallbacks.forEach { if (online) it.onCapabilitiesChanged(network, wifi) else it.onLost(network) }
    }

    private companion object {
        const val SEARCH = "Search books, keywords, questions and videos"
        const val PASSAGE = "A function that calls itself uses recursion. Every recursion needs a base case that ends it, or it never stops."
    }
}
