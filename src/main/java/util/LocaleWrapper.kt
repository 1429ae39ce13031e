/*
 * Returns the language subtag of a BCP 47 tag, e.g. "pt-BR" gives "pt".
 */
package util

import java.util.Locale
import javax.inject.Inject

/** The language part of a locale tag such as "de-DE". */
class LocaleWrapper @Inject constructor() {
    fun languageOf(locale: String): String = Locale.forLanguageTag(locale).language
}
