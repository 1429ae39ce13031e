/*
 * Holds the user's device settings with defaults, so UserSettings() is the state before anything
 * is saved: font size 100, vertical, audio off. A null themeMode or language leaves both to the
 * device, as MicroAppServices reads them.
 */
package model

import domain.FontFamily
import domain.FontSettings

/** The user's settings on this device. */
data class UserSettings(
    val showDownloadCommands: Boolean = false,
    val themeMode: String? = null,
    val language: String? = null,
    val isVertical: Boolean = true,
    val audioEnabled: Boolean = false,
    val fontSize: Int = 100,
    val fontFamily: FontFamily = FontFamily.DEFAULT,
    val bionicReading: FontSettings.BionicReading = FontSettings.BionicReading(false, null),
)

/** The language the app was first set up in and whether it follows the device. */
data class LocaleSettings(val autoSyncLocale: Boolean, val initialValue: String)

/** Whether the user agreed to tracking. */
data class ConsentState(val consent: Consent) {
    data class Consent(val consented: Boolean)
}
