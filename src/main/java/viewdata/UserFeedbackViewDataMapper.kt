/*
 * Turns the feedback card's topic flags and typed text into the single string sent as feedback
 * text.
 */
package viewdata

import javax.inject.Inject

class UserFeedbackViewDataMapper @Inject constructor() {
    /** The text sent with the rating: the chosen topics as tags, then the typed text; null when both are empty. */
    fun feedbackText(viewData: UserFeedbackViewData): String? {
        val topics = listOf(
            "#ease_of_use" to viewData.optionE,
            "#design" to viewData.optionD,
            "#features" to viewData.optionF,
            "#general" to viewData.optionG,
        ).filter { it.second }.map { it.first }
        val text = viewData.currentFeedbackText?.trim()?.takeIf { it.isNotEmpty() }
        // E.g. optionE and optionG set with the text " Great " give "#ease_of_use #general Great";
        // blank text and no topics give null.
        return (topics + listOfNotNull(text)).joinToString(" ").ifEmpty { null }
    }
}
