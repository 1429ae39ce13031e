/*
 * Holds the reader's font options: a font family and bionic reading settings.
 */
package domain

enum class FontFamily { DEFAULT, OPEN_DYSLEXIC }

object FontSettings {
    data class BionicReading(val enabled: Boolean, val fixationPoint: Int?)
}
