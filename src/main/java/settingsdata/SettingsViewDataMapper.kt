/*
 * Builds a fixed list of settings rows, each pairing a resource title with its click key.
 */
package settingsdata

import com.sydero.R
import common.TitleText
import javax.inject.Inject

/** The rows of the settings screen, each with the key that SettingsViewModel.onActionTextClicked acts on. */
class SettingsViewDataMapper @Inject constructor() {
    /**
     * Returns a fresh list on every call. The keys are bare strings, so renaming one means also
     * changing the code that compares against it.
     */
    fun map(): List<SettingsRow> = listOf(
        SettingsRow("imprint", TitleText(R.string.settings_imprint)),
        SettingsRow("dataprotection", TitleText(R.string.settings_dataProtection)),
        SettingsRow("licenses", TitleText(R.string.settings_licenses)),
        SettingsRow("whatsNew", TitleText(R.string.settings_whatsNew)),
        SettingsRow("cookies", TitleText(R.string.settings_cookies)),
        SettingsRow("downloads", TitleText(R.string.settings_downloads)),
        SettingsRow("downloadSettings", TitleText(R.string.settings_downloadSettings)),
        SettingsRow("logout", TitleText(R.string.settings_logout)),
    )
}
