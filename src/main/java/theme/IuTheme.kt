/*
 * Wraps content in the Material colours and replaces the composition's context, configuration and
 * LocalAppResources with the given app-language resources. Every text lookup below it then
 * resolves in that language.
 */
package theme

import android.content.ContextWrapper
import android.content.res.Resources
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

private val IuLight = lightColors(primary = Color(0xFF1E2A5A), secondary = Color(0xFF00A89D))
private val IuDark = darkColors(primary = Color(0xFF9FB3FF), secondary = Color(0xFF5FD6CC))

/** The resources in the app language; dialogs and popups get their own context, so they read texts from here. */
val LocalAppResources = staticCompositionLocalOf<Resources?> { null }

/** The app's colours, light or dark, with texts from [resources] (the app language). */
@Composable
fun IuTheme(darkTheme: Boolean, resources: Resources, content: @Composable () -> Unit) {
    val base = LocalContext.current
    // Remembered on base and resources, so a new wrapper is built only when either changes;
    // otherwise each recomposition would hand the children a different context.
    val context = remember(base, resources) {
        object : ContextWrapper(base) {
            override fun getResources(): Resources = resources
        }
    }
    // The configuration comes from the same resources, so locale-dependent reads agree with the
    // strings.
    CompositionLocalProvider(LocalContext provides context, LocalConfiguration provides resources.configuration, LocalAppResources provides resources) {
        MaterialTheme(colors = if (darkTheme) IuDark else IuLight, content = content)
    }
}
