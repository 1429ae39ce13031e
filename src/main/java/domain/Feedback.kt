/*
 * Holds the payload for feedback on a question, with a three-level thumbs rating.
 */
package domain

/** Feedback to one question: a rating, a text, whether the user may be contacted, and the app language. */
data class FeedbackRequest(
    val questionId: String,
    val rating: ThumbsRating?,
    val feedbackText: String?,
    val contactMe: Boolean?,
    val language: String?,
)

/** A thumbs rating, with the number the backend stores for it. */
enum class ThumbsRating(val value: Int) {
    /**
     * The declaration order differs from the stored values, so ordinal() is not value: THUMBS_UP
     * has ordinal 0 but value 1.
     */
    THUMBS_UP(1), THUMBS_NEUTRAL(0), THUMBS_DOWN(-1),
}
