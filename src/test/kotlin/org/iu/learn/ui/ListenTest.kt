package org.iu.learn.ui

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.iu.learn.BackendRule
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

/** Listening to a course's audio cycles through the media service, for the stored session of user "ada". */
@RunWith(AndroidJUnit4::class)
class ListenTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun theListenScreenPlaysTheChosenCycleThroughTheMediaServiceAndAnotherOnATap() {
        storeSession()
        launchApp().use {
            val service = openListen()
            assertEquals(3, service.player.mediaItemCount)
            assertEquals("c1-1", service.player.currentMediaItem?.mediaId)
            assertTrue(service.player.playWhenReady)
            assertTrue(service.mediaSessionController.mediaSession!!.isActive)

            compose.onNodeWithText("Regression").performClick()
            compose.waitForText("Now playing: Regression")
            assertEquals("c2-1", service.player.currentMediaItem?.mediaId)
        }
    }

    @Test
    fun playbackGoesOnWhenTheScreenIsLeftAndTheSessionsControlsPauseIt() {
        storeSession()
        launchApp().use { scenario ->
            val service = openListen()
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            assertTrue(service.player.playWhenReady)
            val notifications = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
            assertTrue(shadowOf(notifications).allNotifications.isNotEmpty())

            // Robolectric's session controller does not reach the callback, so the session's callback is called as the system would.
            service.mediaSessionCallback.onPause()
            compose.settle()
            assertFalse(service.player.playWhenReady)
        }
    }

    /** Opens the first cycle of "Machine Learning" from its learn tab, with the media service running. */
    private fun openListen(): MediaService {
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        compose.waitForText("Machine Learning")
        compose.onAllNodesWithText("Machine Learning").onLast().performScrollTo().performClick()
        compose.waitForText("Learn")
        compose.onNodeWithText("Learn").performClick()
        compose.waitForText("Listen")
        compose.onAllNodesWithText("Listen").onFirst().performClick()
        compose.waitForText("Now playing: What Is Learning?")
        return service
    }
}
