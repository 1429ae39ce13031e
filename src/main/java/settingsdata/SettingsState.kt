package settingsdata

import common.TitleText
import io.SettingsAction

/** One row of the settings list: the key it reports when clicked and its text. */
data class SettingsRow(val key: String, val title: TitleText)

/**
 * The settings screen: its rows and version line, which page is open, the action the user must
 * confirm, and the cookie text shown instead of the cookie settings.
 */
data class SettingsState(
    val showContent: Boolean,
    val settingsRowList: List<SettingsRow>,
    val versionInfo: String,
    val showImprint: Boolean,
    val showDataProtection: Boolean,
    val showLicenses: Boolean,
    val showWhatsNew: Boolean,
    val showCookies: Boolean,
    val actionToConfirm: SettingsAction?,
    val cookiesText: String?,
)
