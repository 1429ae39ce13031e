package preferences

import settings.ThemeMode

/** How a theme mode is stored in the settings. */
fun ThemeMode.toPreferenceKey(): String = name.lowercase()
