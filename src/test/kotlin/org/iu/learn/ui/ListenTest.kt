/*
 * Drives a course's audio through the app's media service under Robolectric. Each test builds the
 * service, opens Listen for Machine Learning, and inspects the service's player, session and
 * posted notifications. Where the user stopped is seeded into and read back from the app's Room
 * database file. Each access opens a new database instance and closes it after the block.
 * awaitStored polls that data while advancing the compose clock. Session callbacks are called on
 * the service directly, in place of the system's media controls.
 */
package org.iu.learn.ui

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import common.CommandQueue
import org.iu.learn.BackendRule
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.ui.media.MediaService
import org.iu.learn.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import playercommands.PlayerCommand

/** Listening to a course's audio cycles through the media service, for the stored session of user "ada". */
@RunWith(AndroidJUnit4::class)
class ListenTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun theListenScreenPlaysTheChosenCycleFromWhereTheUserStoppedAndKeepsWhereItStands() {
        storeSession()
        // 42 s into c1-1, flagged as last playing, so playback resumes there rather than at the
        // cycle's start.
        storeUserAudio("c1-1", 42)
        launchApp().use {
            val service = openListen()
            // Three items: the course's cycles c1-1, c1-2 and c2-1 are all queued, not just the
            // one chosen.
            assertEquals(3, service.player.mediaItemCount)
            assertEquals("c1-1", service.player.currentMediaItem?.mediaId)
            // Compared in whole seconds, with two seconds' slack for playback that has run since
            // the seek.
            assertTrue(service.player.currentPosition / 1000 in 42L..44L)
            assertTrue(service.player.playWhenReady)
            assertTrue(service.mediaSessionController.mediaSession!!.isActive)

            compose.onNodeWithText("+15 s").performClick()
            // +15 s from about 42 s gives 57 to 60 s, and c1-1 must still carry the last-playing
            // flag.
            awaitStored { stored -> stored["c1-1"]?.let { (seconds, isLast) -> seconds in 57L..60L && isLast } == true }

            compose.onNodeWithText("Regression").performClick()
            compose.waitForText("Now playing: Regression")
            assertEquals("c2-1", service.player.currentMediaItem?.mediaId)
            // Choosing another cycle moves the flag: c2-1 gains it and c1-1 loses it, while its
            // row stays.
            awaitStored { stored -> stored["c2-1"]?.second == true && stored["c1-1"]?.second == false }
        }
    }

    @Test
    fun playbackGoesOnWhenTheScreenIsLeftAndTheSessionAndNotificationFollowItsAutoAdvanceSkipAndPause() {
        storeSession()
        launchApp().use { scenario ->
            val service = openListen()
            // Leaving the Listen screen must not stop playback; the service keeps a notification
            // posted.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            assertTrue(service.player.playWhenReady)
            val notifications = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
            assertTrue(shadowOf(notifications).allNotifications.isNotEmpty())

            // Robolectric's session controller does not reach the callback, so the session's callback is called as the system would.
            // Paused at the first cycle first: Robolectric's audio output takes the silence as fast as it is decoded, so a
            // playing cycle can end at any time.
            service.mediaSessionCallback.onPause()
            // seekTo(0, 0) puts the player at the start of the first item, c1-1, so the next item
            // is c1-2.
            service.player.seekTo(0, 0)
            compose.settle()
            // The player moves on by itself, as at the end of a cycle.
            service.player.seekToNextMediaItem()
            compose.settle()
            assertEquals("c1-2", service.player.currentMediaItem?.mediaId)
            assertNowPlaying(service, "Data and Features")
            // With the queue c1-1, c1-2, c2-1, skipping from c1-2 lands on c2-1.
            service.mediaSessionCallback.onSkipToNext()
            compose.settle()
            assertEquals("c2-1", service.player.currentMediaItem?.mediaId)
            assertNowPlaying(service, "Regression")
            service.mediaSessionCallback.onPause()
            compose.settle()
            // playWhenReady false is the player's paused state after the session's pause.
            assertFalse(service.player.playWhenReady)
        }
    }

    @Test
    fun aPlayerCommandThatFailsLeavesTheLaterOnesToRun() {
        storeSession()
        launchApp().use {
            val service = openListen()
            // Reflection reaches the controller's private queue so that commands can be pushed
            // directly, without the UI.
            val queue = service.mediaController.javaClass.getDeclaredField("queue").apply { isAccessible = true }
                .get(service.mediaController) as CommandQueue<PlayerCommand>
            // Index -1 makes this removal fail. The speed command pushed after it must still run.
            queue.push(PlayerCommand.QueueChange.Remove(-1))
            queue.push(PlayerCommand.SetSpeed(1.5f))
            compose.settle()
            assertEquals(1.5f, service.player.playbackParameters.speed)
        }
    }

    /**
     * Application context used by the database helpers and the notification checks.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>()

    /** The session's metadata and the playback notification name [title]. */
    private fun assertNowPlaying(service: MediaService, title: String) {
        // Robolectric's session controller does not see the session's metadata, so the metadata the app set on the session is read.
        assertEquals(title, service.mediaSessionController.metadata!!.description.title)
        // single() fails if the service has posted no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    /** Where user u-ada stopped in [cycleId] of the book src-dlbdsml01, as the app stores it. */
    private fun storeUserAudio(cycleId: String, seconds: Long) = withDatabase { database ->
        val row = ContentValues().apply {
            put("user_id", "u-ada"); put("source_id", "src-dlbdsml01"); put("unit_id", "u1"); put("cycle_id", cycleId)
            put("last_playback_in_seconds", seconds); put("is_last_playing_cycle", 1)
        }
        // CONFLICT_REPLACE overwrites a row that clashes on a unique key instead of failing the
        // insert.
        database.insert("user_audio", SQLiteDatabase.CONFLICT_REPLACE, row)
    }

    /** The stored (seconds, is last playing) of u-ada's cycles, by cycle id. */
    private fun storedUserAudio(): Map<String, Pair<Long, Boolean>> = withDatabase { database ->
        database.query("SELECT cycle_id, last_playback_in_seconds, is_last_playing_cycle FROM user_audio WHERE user_id = 'u-ada'").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) to (cursor.getLong(1) to (cursor.getInt(2) == 1)) else null }.toMap()
        }
    }

    /** Waits, letting the app run, until u-ada's stored cycles meet [condition]. */
    private fun awaitStored(condition: (Map<String, Pair<Long, Boolean>>) -> Boolean) = compose.waitUntil(10_000) {
        // Advancing the clock lets the app's clock-driven work run before each read of the stored
        // rows.
        compose.mainClock.advanceTimeBy(100)
        compose.waitForIdle()
        condition(storedUserAudio())
    }

    private fun <T> withDatabase(block: (SupportSQLiteDatabase) -> T): T {
        // The database file is opened by the app's file name. Main-thread queries are allowed
        // because the test queries on its own thread.
        val database = Room.databaseBuilder(app, LocalDatabase::class.java, "iu-learn.db").allowMainThreadQueries().build()
        // The database is closed in finally, even when the block throws, so no instance stays open
        // between reads.
        return try { block(database.openHelper.writableDatabase) } finally { database.close() }
    }

    /** Opens the first cycle of "Machine Learning" from its learn tab, with the media service running, until it plays. */
    private fun openListen(): MediaService {
        // The service is created before Listen is opened and is returned so that tests can reach
        // its player and session.
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        compose.waitForText("Machine Learning")
        // onLast picks the last node with the course name, as the name can appear more than once
        // on home.
        compose.onAllNodesWithText("Machine Learning").onLast().performScrollTo().performClick()
        compose.waitForText("Learn")
        compose.onNodeWithText("Learn").performClick()
        compose.waitForText("Listen")
        compose.onAllNodesWithText("Listen").onFirst().performClick()
        // Any cycle: Robolectric's audio output takes the silence as fast as it is decoded, so the first one can be over already.
        compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(100); compose.onAllNodesWithText("Now playing: ", substring = true).fetchSemanticsNodes().isNotEmpty() }
        return service
    }
}
