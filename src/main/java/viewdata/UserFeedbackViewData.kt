package viewdata

import domain.ThumbsRating

/**
 * The feedback card: the backend's question, the rating, the topics the feedback is about (ease of
 * use, design, features, general) and the text the user typed.
 */
data class UserFeedbackViewData(
    val title: String? = null,
    val question: String? = null,
    val optionE: Boolean = false,
    val optionD: Boolean = false,
    val optionF: Boolean = false,
    val optionG: Boolean = false,
    val rating: ThumbsRating? = null,
    val currentFeedbackText: String? = null,
)
