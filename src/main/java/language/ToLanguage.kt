package language

import settings.Language

/** The app language a stored setting names: "de", "en" or "system". */
fun String.toLanguage(): Language? = when (this) {
    "de" -> Language.GERMAN
    "en" -> Language.ENGLISH
    "system" -> Language.SYSTEM
    else -> null
}
