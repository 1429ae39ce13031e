/*
 * The user's language and theme options; ThemeModes.isDark treats AUTO as the system's theme.
 */
package settings

enum class Language { GERMAN, ENGLISH, SYSTEM }

enum class ThemeMode { DARK, LIGHT, AUTO }
