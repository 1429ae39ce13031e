/*
 * Turns the player's speed, quality and subtitle choices into TitleText labels, each either
 * literal text or a string resource. Speed labels drop a trailing ".0", so 1.0 shows as "1×" and
 * 0.75 as "0.75×"; quality maps each enum value to its own resource.
 */
package videoplayer

import com.sydero.R
import common.TitleText
import java.util.Locale
import javax.inject.Inject
import video.VideoQuality

/** The names the player shows for its settings' choices. */
class SettingsMapper @Inject constructor() {
    /** For example "1.25×". */
    fun getLabelForSpeed(speed: PlaybackSpeed) = TitleText(text = "${speed.value.toString().removeSuffix(".0")}×")

    fun getLabelForQuality(quality: VideoQuality) = TitleText(
        when (quality) {
            VideoQuality.AUTOMATIC -> R.string.videoPlayer_quality_automatic
            VideoQuality.LOW -> R.string.videoPlayer_quality_low
            VideoQuality.HIGH -> R.string.videoPlayer_quality_high
        }
    )

    /** "none" is the choice without subtitles; a language is named in itself, e.g. "English", "Deutsch". */
    fun getLabelForSubtitle(srclang: String) = if (srclang == SUBTITLES_OFF) {
        TitleText(R.string.videoPlayer_subtitles_off)
    } else {
        val locale = Locale.forLanguageTag(srclang)
        // The language's name in that language, its first letter upper-cased by that language's
        // rules, e.g. "fr" gives "Français"; an empty name falls back to the raw tag.
        TitleText(text = locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }.ifEmpty { srclang })
    }

    companion object {
        /** The language of the subtitle track that stands for no subtitles. */
        const val SUBTITLES_OFF = "none"
    }
}
