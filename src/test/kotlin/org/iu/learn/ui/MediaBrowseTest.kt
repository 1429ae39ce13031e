/*
 * Acts as a media browser from another device against the app's media service. It gets the root,
 * loads its children and searches, then checks the session's playback state and the player's
 * source. Library data comes either from audio the learn tab downloads or from a book row written
 * straight into the app's Room database. SentResult collects what the service sends back.
 * awaitResult keeps asking until a list arrives, advancing the compose clock so that loading can
 * finish.
 */
package org.iu.learn.ui

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat.MediaItem
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.media.SentResult
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.iu.learn.BackendRule
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.downloadBookAudio
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.ui.media.MediaService
import java.io.File
import org.iu.learn.ui.listen.artworkUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Media browsers of other devices (car, watch) browsing and searching the audio through the media service. */
@RunWith(AndroidJUnit4::class)
class MediaBrowseTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aBrowserListsAndSearchesTheAudioTheSignedInUserDownloadedFromTheLearnTab() {
        storeSession()
        launchApp().use {
            val service = Robolectric.buildService(MediaService::class.java).create().get()
            val files = compose.downloadBookAudio()
            // The package name and uid are made up; only the returned root id is used, as the
            // parent for onLoadChildren.
            val root = service.onGetRoot("com.example.car", 1, null).rootId
            // Three items at least, one per downloaded cycle.
            val children = awaitResult(3) { service.onLoadChildren(root, it) }
            assertEquals(listOf("What Is Learning?", "Data and Features", "Regression"), children.map { it.description.title.toString() })
            val found = SentResult<MutableList<MediaItem>>().also { service.onSearch("regression", null, it) }
            // Lower-case "regression" finds the cycle titled Regression, and only that one.
            assertEquals(listOf("c2-1"), found.sent?.map { it.mediaId })
            // Robolectric's session controller does not reach the callback, so the session's callback is called as the system would.
            service.mediaSessionCallback.onPlayFromMediaId("c2-1", null)
            compose.settle()
            // files follows cycle order, so files[2] is Regression's file. The player must play
            // the downloaded file's path.
            assertEquals(files[2].path, service.player.currentMediaItem?.localConfiguration?.uri?.toString())
            // Non-zero actions mean the session now advertises controls to the browser.
            assertNotEquals(0L, service.mediaSessionController.playbackStateBuilder?.build()?.actions)
        }
    }

    @Test
    fun aSignedOutUsersBrowserIsAskedToSignIn() {
        // No session is stored, so the user is signed out while a downloaded book is on the
        // device.
        storeDownloadedAudio()
        launchApp().use {
            val service = Robolectric.buildService(MediaService::class.java).create().get()
            // The result is not kept; this call only has to let the service answer a signed-out
            // browser before the checks below.
            awaitResult { service.onLoadChildren(service.onGetRoot("com.example.car", 1, null).rootId, it) }
            // Nothing is found while signed out, even though the stored cycles are titled "Cycle
            // 1" and "Cycle 2".
            assertEquals(emptyList<MediaItem>(), SentResult<MutableList<MediaItem>>().also { service.onSearch("cycle", null, it) }.sent)
            assertEquals("Please sign in to IU Learn to listen.", service.mediaSessionController.playbackStateBuilder?.build()?.errorMessage)
        }
    }

    @Test
    fun theArtworkOfBrowsedAudioIsTheBooksCoverAndTheDefaultIconOtherwise() {
        storeSession()
        // Three bytes, so the served cover can be told apart from the default icon by size.
        val cover = File(app.filesDir, "covers/statistics.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        storeDownloadedAudio(cover.path)
        launchApp().use {
            val service = Robolectric.buildService(MediaService::class.java).create().get()
            val items = awaitResult { service.onLoadChildren(service.onGetRoot("com.example.car", 1, null).rootId, it) }
            // The size tells the file served apart (a stream of it needs the JVM's private file descriptor).
            val servedSize = { uri: Uri -> app.contentResolver.openFileDescriptor(uri, "r")!!.use { it.statSize } }
            assertEquals(3L, servedSize(items.first().description.iconUri!!))
            val defaultIcon = File(app.filesDir, "iu_listen_default_icon.png")
            // A cover path with no file behind it is served as the default icon.
            val servedDefault = servedSize(artworkUri(File(app.filesDir, "covers/none.png").path))
            assertEquals(defaultIcon.length(), servedDefault)
            // This check ensures the default icon is larger than three bytes; otherwise the first
            // size check would not tell the two files apart.
            assertTrue(defaultIcon.length() > 3L)
        }
    }

    /** Loads until the service answers with a list, of [size] items at least for a signed-in user, letting the app run meanwhile. */
    private fun awaitResult(size: Int = 1, load: (SentResult<MutableList<MediaItem>>) -> Unit): List<MediaItem> {
        var items: List<MediaItem>? = null
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeBy(100)
            compose.waitForIdle()
            // A sent list is taken once it holds size items. When no session token is stored,
            // whatever list was sent is taken at once.
            items = SentResult<MutableList<MediaItem>>().also(load).sent?.takeIf { it.size >= size || !storedUserIsSignedIn() }
            items != null
        }
        // Non-null here, because waitUntil returns only after the condition held and throws on
        // timeout.
        return items!!
    }

    /**
     * Signed in means the session preferences hold a token.
     */
    private fun storedUserIsSignedIn() = app.getSharedPreferences("session", Context.MODE_PRIVATE).getString("token", null) != null

    /** A book on the device with one unit of two downloaded audio cycles, as the app stores it. */
    private fun storeDownloadedAudio(coverPath: String? = null) {
        val database = Room.databaseBuilder(app, LocalDatabase::class.java, "iu-learn.db").allowMainThreadQueries().build()
        // Builds the JSON of one unit, u-1, with cycles c-1 and c-2. Both share one audio URL and
        // point at download paths in the files directory.
        val audios = (1..2).joinToString(",", """[{"title":"Unit 1","unitId":"u-1","cycles":[""", "]}]") {
            """{"cycleId":"c-$it","duration":60,"title":"Cycle $it","url":"http://127.0.0.1:8089/audio/c1-1.wav","downloadPath":"${app.filesDir}/audio/c-$it.wav","downloadedSize":8044}"""
        }
        val row = ContentValues().apply {
            listOf(
                "author", "book_language", "content_version", "course_codes", "cover_image_url", "created_at", "lecture_name",
                "renderer_version", "rendering_content_url", "rendering_created_at", "rendering_type", "rendering_version",
                "rendering_source_url", "rendering_url", "source_cover_image_path", "subtitle", "table_of_contents", "updated_at",
            ).forEach { put(it, "") }
            put("content_id", "content-1")
            put("source_id", "DLBSTAT01")
            put("title", "Statistics")
            put("audio_information_source_id", "DLBSTAT01")
            put("audio_information_title", "Statistics")
            // null when no cover is passed, leaving the book without a thumbnail path.
            put("audio_information_thumbnail_path", coverPath)
            put("audio_information_audios", audios)
        }
        database.openHelper.writableDatabase.insert("book", SQLiteDatabase.CONFLICT_REPLACE, row)
        // The instance is closed once the row is written, so only the app's own instance stays
        // open on the file.
        database.close()
    }
}
