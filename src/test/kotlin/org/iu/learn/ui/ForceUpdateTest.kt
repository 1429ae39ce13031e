/*
 * Checks that a closable forced-update notice served by the backend shows its title, message and
 * action, and goes away on Close. The notice is written as JSON into a data directory handed to
 * the backend rule, which serves what lies under it.
 */
package org.iu.learn.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.iu.learn.BackendRule
import org.iu.learn.launchApp
import org.iu.learn.settle
import org.iu.learn.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ForceUpdateTest {
    /**
     * Written in the property initializer, so the file exists before the order-0 rule starts with
     * this directory. It is rewritten for every test instance.
     */
    private val data = File("target/test-data/force-update").apply {
        File(this, "data").mkdirs()
        File(this, "data/force-update.json").writeText(
            """{"title":"Update available","message":"Please update the app.","actionText":"Update now","actionUrl":"https://example.org/app","isClosable":true}"""
        )
    }

    @get:Rule(order = 0)
    val backendRule = BackendRule(data)

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun closableForcedUpdateShowsAndCanBeDismissed() {
        launchApp().use {
            compose.waitForText("Update available")
            compose.onNodeWithText("Please update the app.").assertExists()
            compose.onNodeWithText("Update now").assertExists()
            compose.onNodeWithText("Close").performClick()
            compose.settle()
            // After Close and a settle, the whole notice is gone, not just hidden behind other
            // content.
            compose.onNodeWithText("Update available").assertDoesNotExist()
        }
    }
}
