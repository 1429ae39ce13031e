/*
 * Checks that the app fetches a missing micro app bundle into its files directory at start-up, and
 * reports progress and outcome. runTheDownloadTheAppAsksFor launches the app and picks up the
 * service start the app requested. It runs that service under Robolectric while collecting what
 * its view model publishes, and polls the main looper until the service stops itself. The tests
 * then compare the files left under microapps and the titles of the posted notifications. Each
 * test writes the backend's files into a new temporary directory before the helper runs.
 */
package org.iu.learn.ui

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import download.DownloadNotificationViewData
import java.io.File
import java.nio.file.Files
import org.iu.learn.BackendRule
import org.iu.learn.IULearnApplication
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.storeSession
import org.iu.learn.ui.downloadservice.IUDownloadNotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
class MicroAppDownloadTest {
    /**
     * A new directory per test instance, so each test's bundle files are the only ones served.
     */
    private val backendRoot = Files.createTempDirectory("backend").toFile()

    @get:Rule(order = 0)
    val backendRule = BackendRule(backendRoot)

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<IULearnApplication>()
    private val microApp = File(app.filesDir, "microapps/additional-resources/index.html")

    /**
     * Starts the app signed in and connected by a transport it does not know, so that it asks for
     * the additional resources on the device; runs the service it starts until the service stops,
     * and returns what the service was told to show.
     */
    private fun runTheDownloadTheAppAsksFor(): List<DownloadNotificationViewData> {
        storeSession()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // The app is closed again before the service runs; only the service start it requested is
        // needed.
        launchApp().use { compose.settle() }
        // nextStartedService takes the service start recorded by the shadow application.
        val intent = shadowOf(app).nextStartedService
        assertEquals(IUDownloadNotificationService::class.java.name, intent.component?.className)
        val controller = Robolectric.buildService(IUDownloadNotificationService::class.java, intent).create()
        val shown = mutableListOf<DownloadNotificationViewData>()
        // Observed before startCommand, so no published state is missed; observeForever needs no
        // lifecycle owner.
        controller.get().iuDownloadViewModel.notifications.observeForever { shown += it }
        controller.startCommand(0, 1)
        // A 10 s wall-clock limit. Each round runs pending main-looper work, then sleeps 20 ms so
        // that background work can move on.
        val until = System.currentTimeMillis() + 10_000
        while (!shadowOf(controller.get()).isStoppedBySelf && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Fails the test if the service had not stopped itself by the limit.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        return shown
    }

    private fun postedTitles() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test
    fun aMissingMicroAppIsDownloadedWithItsProgressAndResultShown() {
        // Served under web/microapps; the app is expected to store it under microapps in its files
        // directory.
        File(backendRoot, "web/microapps/additional-resources/index.html").apply { parentFile!!.mkdirs() }.writeText("<h1>Resources</h1>")
        val shown = runTheDownloadTheAppAsksFor()
        assertEquals("<h1>Resources</h1>", microApp.readText())
        val progress = shown.filterIsInstance<DownloadNotificationViewData.Visible>().filter { it.isOngoing }.map { it.progress }
        // Only ongoing visible states count. For this single small file, progress goes from 0
        // straight to 100.
        assertEquals(listOf(0, 100), progress)
        assertEquals(listOf("Content ready for offline use"), postedTitles())
    }

    @Test
    fun aBundleWithoutItsStartPageFailsAndLeavesNothingBehind() {
        File(backendRoot, "web/microapps/additional-resources/readme.txt").apply { parentFile!!.mkdirs() }.writeText("no start page")
        runTheDownloadTheAppAsksFor()
        // The microapps directory must exist but be empty, because list() on a missing directory
        // returns null and the !! would throw.
        assertEquals(emptyList<String>(), File(app.filesDir, "microapps").list()!!.toList())
        assertEquals(listOf("Content for offline use could not be downloaded"), postedTitles())
    }
}
