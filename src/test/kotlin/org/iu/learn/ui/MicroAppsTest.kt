/*
 * Runs the app's micro apps end to end under Robolectric. Each test launches the main activity
 * with the backend rule in place and reaches a micro app from the menu, or for design components
 * through MainViewModel. It waits for the micro app's WebView to load the expected URL, then acts
 * as the page: it posts JSON messages to the JsBridge registered as "Android" and reads back the
 * JavaScript the app evaluates in reply. The webView and answer helpers poll for up to ten
 * seconds, advancing the Compose clock 100 ms per check, so a reply that never comes fails by
 * timeout instead of hanging.
 */
package org.iu.learn.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import navigation.NavigationCommand.NavigationDestination
import org.iu.learn.BackendRule
import org.iu.learn.IULearnApplication
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import webbridge.JsBridge

@RunWith(AndroidJUnit4::class)
class MicroAppsTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the Compose rule's and before
     * any activity is launched.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use asks ApplicationProvider again instead of keeping the instance seen
     * when the test object was built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<IULearnApplication>()

    @Test
    fun supportWritesAnEmailToTheAddressTheMicroAppNames() {
        storeSession()
        // Going offline before launch means the menu is built while no active network is reported,
        // which the absent Additional resources entry below depends on.
        goOffline()
        launchApp().use { scenario ->
            compose.settle()
            compose.onNodeWithText("Menu").performClick()
            compose.waitForText("Support")
            // Offline and not stored on the device: not offered.
            compose.onNodeWithText("Additional resources").assertDoesNotExist()
            compose.onNodeWithText("Support").performClick()
            compose.settle()
            // The URL is matched as a suffix of the last loaded URL, so scheme and host do not
            // matter.
            val page = scenario.webView("microapps/support/index.html")
            // A request carries an id and a topic; for WRITE_EMAIL the payload is the address that
            // must appear as the cc of the mail.
            page.post("""{"type":"request","id":"7","topic":"WRITE_EMAIL","payload":"ada@example.org"}""")
            compose.settle()
            // Robolectric records started activities instead of running them; nextStartedActivity
            // takes the oldest recorded intent off that queue.
            val mail = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, mail.action)
            // Only the start of the mailto URI is fixed, because the body goes on with text the
            // test does not pin down.
            assertTrue(mail.dataString!!.startsWith("mailto:support@mail.example?cc=ada@example.org&subject=IU Learn support request&body=Please describe"))
            // The same version and build that the settings screen shows as "prod 1.2.2 - build
            // 37".
            assertTrue(mail.dataString!!.contains("IU Learn (prod) 1.2.2, build 37"))
        }
    }

    @Test
    fun additionalResourcesAreOfferedOfflineOnceStoredOnTheDeviceAndShowThatCopy() {
        storeSession()
        goOffline()
        // A copy under filesDir at this path is what the test expects the app to treat as the
        // stored micro app; waiting below for exactly its file URI proves the local copy was
        // opened, not a page from the network.
        val stored = File(app.filesDir, "microapps/additional-resources/index.html")
        stored.parentFile!!.mkdirs()
        // The source path is relative, so it resolves against the working directory of the test
        // run.
        File("stubs/web/microapps/additional-resources/index.html").copyTo(stored)
        launchApp().use { scenario ->
            openFromMenu("Additional resources")
            scenario.webView(stored.toURI().toString())
        }
    }

    @Test
    fun flashcardsHostAnswersAndTheSubDestinationReadsWhatTheStartStored() {
        storeSession()
        launchApp().use { scenario ->
            openFromMenu("Flashcards")
            val start = scenario.webView("microapps/flashcards/index.html")
            // The init message announces the micro app's name and messagePrefix; the app replies
            // on IU_CONNECTING, and that reply must name the signed-in user and list
            // READ_STORED_DATA among its topics.
            start.post("""{"type":"init","topic":"IU_CONNECTING","payload":{"name":"flashcards","messagePrefix":"flashcards"}}""")
            val welcome = start.answer("IU_CONNECTING")
            assertTrue(welcome, welcome.contains("Ada Lovelace") && welcome.contains("READ_STORED_DATA"))
            start.post("""{"type":"request","id":"1","topic":"HOST_PROPERTIES","payload":null}""")
            // The host properties reply reports the font size as the string "100".
            assertTrue(start.answer("HOST_PROPERTIES").contains("\"fontSize\":\"100\""))
            // A payload that does not fit is not answered, and the app goes on.
            start.post("""{"type":"request","id":"2","topic":"STORE_DATA","payload":{"key":"deck"}}""")
            // The value stored here under "deck" is read back later from the sub destination's
            // separate WebView, which shows stored data outlives the page that wrote it.
            start.post("""{"type":"request","id":"3","topic":"STORE_DATA","payload":{"key":"deck","value":"Biology"}}""")
            // The tracked event is checked only through the log tag "IULearn" after the next
            // settle.
            start.post("""{"type":"request","id":"4","topic":"TRACK_EVENT","payload":{"name":"deck_opened"}}""")
            // Opening the sub destination loads the same page again with ?destination=sub.
            start.post("""{"type":"request","id":"5","topic":"OPEN_SUB_DESTINATION","payload":null}""")
            compose.settle()
            assertTrue(ShadowLog.getLogsForTag("IULearn").any { it.msg.contains("deck_opened") })

            val sub = scenario.webView("microapps/flashcards/index.html?destination=sub")
            // While the sub destination is shown, the top bar's Menu is gone.
            compose.onNodeWithText("Menu").assertDoesNotExist()
            sub.post("""{"type":"init","topic":"IU_CONNECTING","payload":{"name":"flashcards","messagePrefix":"flashcards"}}""")
            sub.answer("IU_CONNECTING")
            sub.post("""{"type":"request","id":"1","topic":"READ_STORED_DATA","payload":{"key":"deck"}}""")
            assertTrue(sub.answer("READ_STORED_DATA").contains("\"value\":\"Biology\""))
        }
    }

    @Test
    fun designComponentsShowTheThemeAndTheControlsWithTheDialog() {
        storeSession()
        launchApp().use { scenario ->
            compose.settle()
            // The debug screen's way there.
            scenario.onActivity {
                // Navigates straight through the activity's MainViewModel, without going through
                // the menu.
                ViewModelProvider(it)[MainViewModel::class.java].onNavigateToAnyRootDestination(NavigationDestination.IU_DESIGN_COMPONENTS_OVERVIEW)
            }
            compose.settle()
            compose.onNodeWithText("Design components").assertExists()
            compose.onNodeWithText("Primary").assertExists()
            // The button lies below the visible area, so it is scrolled to before the click.
            compose.onNodeWithText("Show dialog").performScrollTo().performClick()
            compose.onNodeWithText("A dialog shows a title, a message and a button.").assertExists()
        }
    }

    /**
     * With no active network info, ConnectivityManager reports the device as offline.
     */
    private fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun openFromMenu(item: String) {
        compose.settle()
        compose.onNodeWithText("Menu").performClick()
        compose.waitForText(item)
        compose.onNodeWithText(item).performClick()
        compose.settle()
    }

    /** The micro app's WebView, once it has loaded [url] (or a URL ending so). */
    private fun ActivityScenario<MainActivity>.webView(url: String): WebView {
        var found: WebView? = null
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeBy(100)
            // Walks the whole decor view tree on the main thread and keeps the first WebView whose
            // last loaded URL ends with the given one.
            onActivity { activity -> found = activity.window.decorView.webViews().firstOrNull { shadowOf(it).lastLoadedUrl?.endsWith(url) == true } }
            found != null
        }
        // Never null here: waitUntil returns only once the condition held and throws when the ten
        // seconds run out.
        return found!!
    }

    /** The page's part: a message to the app through its JavaScript interface. */
    private fun WebView.post(json: String) = (shadowOf(this).getJavascriptInterface("Android") as JsBridge).postMessage("flashcards", json)

    /** Waits for the app's answer on [topic] and gives the JavaScript it ran in the page. */
    private fun WebView.answer(topic: String): String {
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeBy(100)
            // Idling the main looper runs the work the app posted, including its
            // evaluateJavascript call with the reply.
            shadowOf(Looper.getMainLooper()).idle()
            // Only the most recent evaluated script is inspected, so a reply must be awaited
            // before another message can replace it.
            shadowOf(this).lastEvaluatedJavascript?.contains("\"topic\":\"$topic\"") == true
        }
        return shadowOf(this).lastEvaluatedJavascript
    }
}

/**
 * Depth-first collection of every WebView under a view; a ViewGroup contributes those of all its
 * children in child order.
 */
private fun android.view.View.webViews(): List<WebView> = when (this) {
    is WebView -> listOf(this)
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).webViews() }
    else -> emptyList()
}
