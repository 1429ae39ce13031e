/*
 * Decides dark mode from the stored theme string by comparing it with the DARK and LIGHT
 * preference keys.
 */
package theme

import preferences.toPreferenceKey
import settings.ThemeMode

/** The app's theme rule: the setting's dark or light, else (AUTO, none or unknown) the system's. */
object ThemeModes {
    fun isDark(themeMode: String?, systemDark: Boolean): Boolean = when (themeMode) {
        ThemeMode.DARK.toPreferenceKey() -> true
        ThemeMode.LIGHT.toPreferenceKey() -> false
        else -> systemDark
    }
}
