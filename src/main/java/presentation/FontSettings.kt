package presentation

import javax.inject.Inject

/** The font settings panel's mapper; the view model builds its state itself. */
class FontSettingsMapper @Inject constructor()

/** What the font settings panel shows: the size as "N %" and whether the two reading aids are on. */
data class FontSettingsState(
    val fontSize: String = "",
    val openDyslexic: Boolean = false,
    val bionicReading: Boolean = false,
)
