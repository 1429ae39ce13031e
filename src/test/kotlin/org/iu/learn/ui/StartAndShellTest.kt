/*
 * Covers app start and the shell around the screens: the application object, the splash choice
 * between login and home, back handling, top bar texts in the app language, sign-in success and
 * failure, the terms micro app's cookie request and the notification permission prompt. Tests that
 * do not call storeSession start signed out and land on the login flow. That flow first asks for a
 * consent choice (Accept or Decline) and then Continue before the sign-in form appears.
 */
package org.iu.learn.ui

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.iu.learn.BackendRule
import org.iu.learn.IULearnApplication
import org.iu.learn.findWebView
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.waitForText
import org.iu.learn.storeSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartAndShellTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun appStartsFromTheManifestWithHilt() {
        val app = ApplicationProvider.getApplicationContext<IULearnApplication>()
        // Reads a field of the application object before any activity exists; the assertion fails
        // if application setup left it null.
        assertNotNull(app.notificationBitmapLoader)
        launchApp().use { scenario ->
            assertEquals(Lifecycle.State.RESUMED, scenario.state)
        }
    }

    @Test
    fun splashLeadsToLoginWhenSignedOut() {
        launchApp().use {
            compose.settle()
            // Without a stored session the splash leads to the login flow, whose first screen
            // shows this text.
            compose.onNodeWithText("Help us improve the app").assertExists()
        }
    }

    @Test
    fun splashLeadsHomeWithAStoredSessionAndBackLeavesTheApp() {
        storeSession()
        launchApp().use { scenario ->
            compose.settle()
            compose.onNodeWithText("My courses").assertExists()
            // The course list comes from the backend asynchronously, so the test waits for one
            // course title.
            compose.waitForText("Computer Science")
            // Back on the home screen finishes the activity instead of returning to the splash.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.settle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun backBeforeTheFirstScreenIsComposedLeavesTheApp() {
        // Only create() runs, with no start or resume, so no screen has been composed when back is
        // pressed.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun topBarMenuNavigatesAndTextsFollowTheAppLanguage() {
        // Both settings are given to storeSession; the assertions below expect the German texts.
        storeSession(language = "de", themeMode = "dark")
        launchApp().use {
            compose.settle()
            compose.onNodeWithText("Meine Kurse").assertExists()
            compose.onNodeWithText("Menü").performClick()
            compose.waitForText("Einstellungen")
            compose.onNodeWithText("Einstellungen").performClick()
            compose.settle()
            compose.onNodeWithText("Impressum").assertExists()
        }
    }

    @Test
    fun signInStoresTheSessionAndGoesHome() {
        launchApp().use {
            compose.settle()
            compose.onNodeWithText("Accept").performClick()
            compose.onNodeWithText("Continue").performClick()
            compose.settle()
            // The name is typed in lower case; the assertion below expects the stored user_name in
            // capitalized form.
            compose.onNodeWithText("User name").performTextInput("ada lovelace")
            compose.onNodeWithText("Sign in").performClick()
            compose.settle()
            compose.waitForText("Computer Science")
            val session = ApplicationProvider.getApplicationContext<IULearnApplication>().getSharedPreferences("session", 0)
            assertEquals("Ada Lovelace", session.getString("user_name", null))
            // Only the presence of a token is checked, not its value.
            assertNotNull(session.getString("token", null))
        }
    }

    @Test
    fun failedSignInShowsTheErrorAndStaysOnLogin() {
        launchApp().use {
            compose.settle()
            compose.onNodeWithText("Decline").performClick()
            compose.onNodeWithText("Continue").performClick()
            compose.settle()
            // Sign in is pressed with an empty user name, which must fail with the error dialog.
            compose.onNodeWithText("Sign in").performClick()
            compose.waitForText("Sign-in failed")
            compose.onNodeWithText("OK").performClick()
            // After OK the form is still there, so a failed sign-in does not leave the login
            // screen.
            compose.onNodeWithText("Sign in").assertExists()
        }
    }

    @Test
    fun termsOpenTheCookieSettingsThePageAsksFor() {
        launchApp().use { scenario ->
            compose.settle()
            compose.onNodeWithText("Accept").performClick()
            compose.onNodeWithText("Continue").performClick()
            compose.settle()
            compose.onNodeWithText("Terms and privacy").performClick()
            compose.settle()
            scenario.onActivity { activity ->
                val webView = activity.window.decorView.findWebView()!!
                // The terms page is a micro app loaded in a WebView.
                assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("microapps/terms/index.html"))
                val bridge = shadowOf(webView).getJavascriptInterface("Android") as webbridge.JsBridge
                // Posted as the page "terms" would, with the cookie settings URL as payload.
                bridge.postMessage("terms", """{"type":"request","id":"1","topic":"OPEN_COOKIE_SETTINGS","payload":"https://example.org/cookies"}""")
            }
            compose.settle()
            // Robolectric records the resulting intent instead of opening a browser; it must be a
            // VIEW of exactly the posted URL.
            val opened = shadowOf(ApplicationProvider.getApplicationContext<IULearnApplication>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://example.org/cookies", opened.dataString)
        }
    }

    @Test
    fun notificationPermissionIsAskedForOnceSignedIn() {
        storeSession()
        launchApp().use { scenario ->
            compose.settle()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertTrue(request.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
            }
        }
    }
}
