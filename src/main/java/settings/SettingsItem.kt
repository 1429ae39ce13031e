package settings

import common.TitleText

/** A row of a settings list. */
sealed class SettingsItem {
    /** An on/off setting stored under [key]. */
    data class Switch(val key: String, val title: TitleText, val subtitle: TitleText, val checked: Boolean) : SettingsItem()
}
