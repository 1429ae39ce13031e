package io

/** An action of the settings screen that the user must confirm; [code] 0 is logging out. */
data class SettingsAction(val code: Int)
