/*
 * Holds the download settings screen data and its empty mapper.
 */
package downloadsettings

import javax.inject.Inject
import settings.SettingsItem

/** The download settings screen: its rows, and whether the settings are still being read. */
data class DownloadSettingsViewData(val items: List<SettingsItem>, val isLoading: Boolean)

/**
 * Has no mapping methods; it can only be injected.
 */
class DownloadSettingsViewDataMapper @Inject constructor()
