/*
 * Shared Robolectric and Compose test helpers that drive the whole app against BackendStandIn. A
 * test applies BackendRule and calls storeSession() before launchApp(), so the app starts signed
 * in. It then uses the wait helpers, which advance the Compose main clock while polling, to walk
 * from home into a course's book or its audio downloads. The stored session's token is the one
 * BackendRule teaches the backend, so the two are used together.
 */
package org.iu.learn

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Requirements
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import org.iu.learn.ui.MainActivity
import org.iu.learn.ui.media.MediaDownloadService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import service.BaseDownloadServiceEntryPoint
import stubs.BackendStandIn

/** Runs the backend stand-in on the app's base URL for one test; [roots] come before stubs/. */
class BackendRule(private vararg val roots: File, private val wrap: ((BackendStandIn) -> Dispatcher)? = null) : ExternalResource() {
    /**
     * Set in before(); reading it earlier throws.
     */
    lateinit var backend: BackendStandIn

    override fun before() {
        backend = BackendStandIn(*roots, File("stubs"))
        backend.signIn.remember(STORED_TOKEN, "ada lovelace")
        // With wrap, the test's dispatcher, built around the backend, answers requests in place of
        // the backend's own.
        if (wrap == null) backend.start() else backend.start(dispatcher = wrap.invoke(backend))
    }

    override fun after() = backend.shutdown()
}

/** The token of the session storeSession() stores; the backend rule's sign-in stand-in knows it. */
private const val STORED_TOKEN = "t-1"

/** A signed-in session as the app stores it, and the app's appearance settings. */
fun storeSession(language: String? = null, themeMode: String? = null) {
    val context = ApplicationProvider.getApplicationContext<Context>()
    // commit() writes synchronously, so the app reads these values on launch; the keys match those
    // UserProfileUseCase reads.
    context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
        .putString("user_id", "u-ada").putString("user_name", "Ada Lovelace")
        .putString("username", "ada").putString("token", STORED_TOKEN).commit()
    // A null language or theme mode removes that key.
    context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
        .putString("language", language).putString("theme_mode", themeMode).commit()
}

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

/** Waits, with the backend answering on its own threads, until [text] shows. */
fun ComposeTestRule.waitForText(text: String) {
    // Each poll moves the main clock by 100 ms, so delays and animations progress; the wait fails
    // after 10 s.
    waitUntil(10_000) {
        mainClock.advanceTimeBy(100)
        onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Lets animations, coroutines and navigation run until the screen is still. */
fun ComposeTestRule.settle() = repeat(10) {
    // Ten rounds of 200 ms give two seconds of clock time, each round followed by waiting for
    // idle.
    mainClock.advanceTimeBy(200)
    waitForIdle()
}

/** The first WebView in the view tree under this view. */
fun android.view.View.findWebView(): android.webkit.WebView? = when (this) {
    is android.webkit.WebView -> this
    is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
    else -> null
}

/** The arguments of the destination the activity's nav controller shows. */
fun ActivityScenario<MainActivity>.currentArguments(): Bundle {
    var arguments: Bundle? = null
    onActivity { activity ->
        val navController = MainActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }
        arguments = (navController.get(activity) as NavHostController).currentBackStackEntry?.arguments
    }
    return arguments!!
}

/** From home to Machine Learning's learn tab, until it shows the book's cycles. */
private fun ComposeTestRule.openLearnTab() {
    // onLast() picks the last of the nodes with the course's title, since the name shows more than
    // once on home.
    waitForText("Machine Learning")
    onAllNodesWithText("Machine Learning").onLast().performScrollTo().performClick()
    waitForText("Learn")
    onNodeWithText("Learn").performClick()
    waitForText("1.2 Data and Features")
}

/** From home to Machine Learning's learn tab, its book downloaded and opened at cycle 1.2: the reader's WebView. */
fun ComposeTestRule.openDownloadedBook(scenario: ActivityScenario<MainActivity>): android.webkit.WebView {
    openLearnTab()
    // The book isn't downloaded yet, so choosing a cycle offers the download; once it is done, the
    // same cycle opens the reader.
    onNodeWithText("1.2 Data and Features").performClick()
    waitForText("Download book")
    onNodeWithText("Download book").performClick()
    waitForText("Open book")
    onNodeWithText("1.2 Data and Features").performClick()
    var found: android.webkit.WebView? = null
    // The decor view is searched on every poll until a WebView appears.
    waitUntil(10_000) { scenario.onActivity { found = it.window.decorView.findWebView() }; found != null }
    return found!!
}

/**
 * Runs the media download service, as the system would, on every request the app sends it until
 * [done] holds for the app's download manager; any network will do. ExoPlayer keeps each download
 * service's manager in a static map, which outlives the app of an earlier test on this JVM, so
 * that map is emptied first.
 */
fun ComposeTestRule.runMediaDownloads(done: (DownloadManager) -> Boolean): DownloadManager {
    val app = ApplicationProvider.getApplicationContext<Application>()
    (DownloadService::class.java.getDeclaredField("downloadManagerHelpers").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val downloads = EntryPointAccessors.fromApplication(app, BaseDownloadServiceEntryPoint::class.java).mediaDownloader().downloadManager
    downloads.requirements = Requirements(0)
    val service = Robolectric.buildService(MediaDownloadService::class.java).create().get()
    // Each poll advances the clock, drains the services the app asked to start and hands those
    // meant for MediaDownloadService to the one built above, since Robolectric doesn't start
    // services itself.
    waitUntil(10_000) {
        mainClock.advanceTimeBy(100)
        waitForIdle()
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == MediaDownloadService::class.java.name }
            .forEach { service.onStartCommand(it, 0, 1) }
        done(downloads)
    }
    return downloads
}

/**
 * From home, "Download book" in Machine Learning's learn tab, with the media service running, until
 * the book's three audio cycles are stored and have left the media downloads: their files.
 */
fun ComposeTestRule.downloadBookAudio(): List<File> {
    openLearnTab()
    onNodeWithText("Download book").performClick()
    val files = listOf("c1-1", "c1-2", "c2-1").map { File(ApplicationProvider.getApplicationContext<Context>().filesDir, "audio/$it") }
    // Done once all three files exist and the download index is empty; use() closes the cursor.
    runMediaDownloads { downloads -> files.all(File::exists) && downloads.downloadIndex.getDownloads().use { it.count } == 0 }
    return files
}
