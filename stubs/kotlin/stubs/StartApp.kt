// The host's part of starting the app: Android's host here is Robolectric. It starts the backend
// stand-in, launches MainActivity the way Android does (the application comes from the manifest),
// lets the first screen settle, prints the texts it shows and saves a screenshot under target/start/.
// Run it with the README's start command; `mvn test` does not pick it up.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.iu.learn.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = BackendStandIn().start()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                repeat(20) { compose.mainClock.advanceTimeBy(100); compose.waitForIdle() }
                val texts = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { textsOf(it) }
                println("== The app shows:")
                texts.forEach { println("  $it") }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    view.draw(canvas)
                    // Dialogs have windows of their own: each is drawn centred over the screen.
                    ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                        val dialogView = dialog.window!!.decorView
                        canvas.save()
                        canvas.translate((view.width - dialogView.width) / 2f, (view.height - dialogView.height) / 2f)
                        dialogView.draw(canvas)
                        canvas.restore()
                    }
                    val out = File("target/start/screen.png").apply { parentFile.mkdirs() }
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("== Screenshot: ${out.absolutePath}")
                }
            }
        } finally {
            backend.shutdown()
        }
    }

    private fun textsOf(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { textsOf(it) }
}
