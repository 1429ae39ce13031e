/*
 * Derives a size class and an orientation from the window's width and height in dp and gives them
 * to composables through a static composition local. Outside a provider, the default is compact
 * portrait.
 */
package common

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import core.ScreenConfiguration
import core.ScreenSize

val LocalScreenConfiguration = staticCompositionLocalOf { ScreenConfiguration(ScreenSize.COMPACT, false) }

/** Gives the content the size class and orientation of the activity's window. */
@Composable
fun ProvideScreenConfiguration(activity: Activity, content: @Composable () -> Unit) {
    val configuration = LocalConfiguration.current
    // The breakpoints are at 600 and 840 dp: a window 700 dp wide is MEDIUM, and one 840 dp or
    // wider is EXPANDED.
    val size = when {
        configuration.screenWidthDp >= 840 -> ScreenSize.EXPANDED
        configuration.screenWidthDp >= 600 -> ScreenSize.MEDIUM
        else -> ScreenSize.COMPACT
    }
    // A square window counts as portrait.
    val landscape = configuration.screenWidthDp > configuration.screenHeightDp
    CompositionLocalProvider(LocalScreenConfiguration provides ScreenConfiguration(size, landscape), content = content)
}
