/*
 * Covers the settings screen and what hangs off it: the info pages, log out, the debug route, the
 * downloads list and the automatic audio download switch. A test may prepare state before
 * launchApp, such as a session, files under filesDir, or a row written straight into the app's
 * Room database. It then checks both the UI and what was persisted: shared preferences, files on
 * disk or the main view model's current route. openSettings is the common path through the top bar
 * menu and is only used after launch.
 */
package org.iu.learn.ui

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import navigation.NavigationCommand.NavigationDestination
import org.iu.learn.BackendRule
import org.iu.learn.IULearnApplication
import org.iu.learn.findWebView
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsAndDownloadsTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Read once per test object; JUnit builds a new object for each test method.
     */
    private val app = ApplicationProvider.getApplicationContext<IULearnApplication>()

    private fun openSettings() {
        compose.settle()
        compose.onNodeWithText("Menu").performClick()
        compose.waitForText("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.settle()
    }

    @Test
    fun settingsRowsOpenTheirPagesAndLogOutReturnsToLogin() {
        storeSession()
        launchApp().use { scenario ->
            openSettings()
            // The settings screen shows flavor, version and build in this exact form.
            compose.onNodeWithText("prod 1.2.2 - build 37").assertExists()
            compose.onNodeWithText("Imprint").performClick()
            compose.settle()
            // The imprint opens in a WebView whose last loaded URL must end with the page path.
            scenario.onActivity { assertTrue(shadowOf(it.window.decorView.findWebView()!!).lastLoadedUrl.endsWith("pages/imprint.html")) }
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("Log out").performScrollTo().performClick()
            // The confirm button has the same text as the settings row; requiring a dialog
            // ancestor picks the button inside the confirmation dialog.
            compose.onNode(hasText("Log out") and hasAnyAncestor(isDialog())).performClick()
            compose.settle()
            // This text belongs to the login screen, the same one a signed-out start shows.
            compose.onNodeWithText("Help us improve the app").assertExists()
            // Log out must clear the stored token from the "session" preferences.
            assertNull(app.getSharedPreferences("session", 0).getString("token", null))
            // Back on the login screen finishes the activity instead of returning to the settings
            // left behind.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun debugOpensTheDesignComponents() {
        storeSession()
        launchApp().use { scenario ->
            compose.settle()
            // Assigned inside onActivity and used afterwards on the test thread.
            lateinit var main: MainViewModel
            // The menu offers Debug only in debug builds; this is what its item does.
            scenario.onActivity { main = ViewModelProvider(it)[MainViewModel::class.java] }
            main.onNavigateToAnyRootDestination(NavigationDestination.DEBUG)
            compose.settle()
            compose.onNodeWithText("Design components").performClick()
            compose.settle()
            // Design components are reached under the route name "example".
            assertEquals("example", main.viewData.value?.currentRoute)
        }
    }

    @Test
    fun downloadsAreSelectedAndDeletedWithTheirFiles() {
        storeSession()
        // A downloaded book is a folder holding index.html; its content "book" is 4 bytes, the
        // size storeBook records.
        val book = File(app.filesDir, "books/b-1").apply { mkdirs(); File(this, "index.html").writeText("book") }
        // Two audio files, c-1.mp3 and c-2.mp3, holding "audio 1" and "audio 2"; their paths and
        // sizes go into the stored audio JSON.
        val cycles = (1..2).map { File(app.filesDir, "audio/c-$it.mp3").apply { parentFile!!.mkdirs(); writeText("audio $it") } }
        // Written before launch so the downloads list finds the book when it first loads.
        storeBook(book, cycles)
        launchApp().use { scenario ->
            openSettings()
            compose.onNodeWithText("Downloads").performClick()
            compose.waitForText("Statistics")
            compose.onNodeWithText("Statistics").performClick()
            compose.settle()
            // Tapping a cycle selects it; Delete then removes only that cycle.
            compose.onNodeWithText("Cycle 1").performClick()
            compose.onNodeWithText("Delete").performClick()
            // Deletion is asynchronous, so the test polls until no node shows "Cycle 1" anymore,
            // then checks the file is gone.
            compose.waitUntil(10_000) {
                compose.mainClock.advanceTimeBy(100)
                compose.onAllNodesWithText("Cycle 1").fetchSemanticsNodes().isEmpty()
            }
            assertFalse(cycles[0].exists())
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            // After going back and reopening, no selection mode is active, so Select all is not
            // shown.
            compose.onNodeWithText("Select all").assertDoesNotExist()
            compose.onNodeWithText("Statistics").performClick()
            compose.settle()
            compose.onNodeWithText("Select all").performClick()
            compose.onNodeWithText("Delete").performClick()
            // Deleting everything removes the book folder and the remaining audio file and leaves
            // the empty state.
            compose.waitForText("Nothing is downloaded.")
            assertFalse(book.exists())
            assertFalse(cycles[1].exists())
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            // Back from the downloads returns to the settings screen, recognised by its Imprint
            // row.
            compose.onNodeWithText("Imprint").assertExists()
        }
    }

    @Test
    fun automaticAudioDownloadsAreStoredAndReadBack() {
        storeSession()
        launchApp().use { scenario ->
            openSettings()
            compose.onNodeWithText("Download settings").performScrollTo().performClick()
            compose.settle()
            // onNode fails if more than one node matches, so this expects exactly one toggle on
            // the screen.
            compose.onNode(isToggleable()).assertIsOff()
            compose.onNodeWithText("Automatic audio downloads").performClick()
            compose.settle()
            // The switch is persisted at once under "automatic_audio_downloads" in the "settings"
            // preferences.
            assertTrue(app.getSharedPreferences("settings", 0).getBoolean("automatic_audio_downloads", false))
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            compose.onNodeWithText("Download settings").performScrollTo().performClick()
            compose.settle()
            // Reopening the screen shows the switch on, so the value is read back from storage,
            // not kept only in the closed screen.
            compose.onNode(isToggleable()).assertIsOn()
        }
    }

    /** A downloaded book with one unit of two downloaded audio cycles, as the app stores it. */
    private fun storeBook(folder: File, cycles: List<File>) {
        // Opens the database file the app uses, by name; allowMainThreadQueries is needed because
        // Robolectric runs the test on the main thread, where Room otherwise refuses queries.
        val database = Room.databaseBuilder(app, LocalDatabase::class.java, "iu-learn.db").allowMainThreadQueries().build()
        // Builds one unit holding both cycles; for index 0 the entry has cycleId "c-1", title
        // "Cycle 1", the file's path and downloadedSize 7, the length of "audio 1", and
        // joinToString wraps the entries as [{"title":"Unit 1","unitId":"u-1","cycles":[...]}].
        val audios = cycles.mapIndexed { index, file ->
            """{"cycleId":"c-${index + 1}","duration":60,"title":"Cycle ${index + 1}","url":"https://example.org/c.mp3","downloadPath":"${file.path}","downloadedSize":${file.length()}}"""
        }.joinToString(",", """[{"title":"Unit 1","unitId":"u-1","cycles":[""", "]}]")
        val row = ContentValues().apply {
            // Every column listed here gets an empty string, so none is left null in the row.
            listOf(
                "author", "book_language", "content_version", "course_codes", "cover_image_url", "created_at", "lecture_name",
                "renderer_version", "rendering_content_url", "rendering_created_at", "rendering_type", "rendering_version",
                "rendering_source_url", "rendering_url", "source_cover_image_path", "subtitle", "table_of_contents", "updated_at",
            ).forEach { put(it, "") }
            put("content_id", "content-1")
            put("source_id", "DLBSTAT01")
            put("title", "Statistics")
            put("interactive_book_download_path", folder.path)
            // Matches the 4 bytes of the index.html written by the test.
            put("interactive_book_space_in_bytes", 4L)
            put("audio_information_source_id", "DLBSTAT01")
            put("audio_information_title", "Statistics")
            put("audio_information_audios", audios)
        }
        // Inserts through the raw SQLite helper, past any DAO; CONFLICT_REPLACE replaces a row
        // that has the same key.
        database.openHelper.writableDatabase.insert("book", SQLiteDatabase.CONFLICT_REPLACE, row)
        // Closed before launch so the app opens the database on its own.
        database.close()
    }
}
