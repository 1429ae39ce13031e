/*
 * Wraps a screen's content in IuTheme, taking dark mode and locale from the stored settings. The
 * settings flow comes through a Hilt entry point and is remembered per activity. It is collected
 * as state starting from null, so until settings arrive the screen follows the system's theme and
 * locale.
 */
package common

import android.app.Activity
import android.content.res.Configuration
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.Locale
import language.toLanguage
import preferences.toPreferenceKey
import settings.Language
import settings.ThemeMode
import theme.IuTheme
import usecase.DownloadsRepository

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppThemeEntryPoint {
    fun downloadsRepository(): DownloadsRepository
}

/** The app theme for a screen of its own [activity]: dark mode and language follow the user's settings. */
@Composable
fun AppTheme(activity: Activity, content: @Composable () -> Unit) {
    val settingsFlow = remember(activity) {
        EntryPointAccessors.fromApplication(activity, AppThemeEntryPoint::class.java).downloadsRepository().observeSettings()
    }
    val settings by settingsFlow.collectAsState(initial = null)
    // A missing or unknown theme setting follows the system.
    val darkTheme = when (settings?.themeMode) {
        // themeMode is stored as a preference key, so it is compared with each ThemeMode's key.
        ThemeMode.DARK.toPreferenceKey() -> true
        ThemeMode.LIGHT.toPreferenceKey() -> false
        else -> isSystemInDarkTheme()
    }
    // A missing or unknown language follows the device's primary locale.
    val appLocale = when (settings?.language?.toLanguage()) {
        Language.GERMAN -> Locale.GERMAN
        Language.ENGLISH -> Locale.ENGLISH
        else -> LocalConfiguration.current.locales[0]
    }
    // A copy of the current configuration with the chosen locale; createConfigurationContext gives
    // resources in that language and leaves the activity's own configuration unchanged.
    val config = Configuration(LocalConfiguration.current)
    config.setLocale(appLocale)
    IuTheme(darkTheme, activity.createConfigurationContext(config).resources, content)
}
