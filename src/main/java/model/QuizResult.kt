/*
 * Holds a quiz's reported state. Everything except answers, inProgress and the raw JSON may be
 * absent, so those fields are nullable.
 */
package model

import org.iu.learn.data.local.model.AssessmentAnswerLocalData

/**
 * A quiz's state as its page reports it: [summary] the points reached of the points to reach,
 * [answers] the user's answers so far, [json] the page's report as it came.
 */
data class QuizResult(
    val quizId: String?,
    val summary: Summary?,
    val type: String?,
    val inProgress: Boolean,
    val latestQuestion: Int?,
    val answers: List<AssessmentAnswerLocalData>,
    val json: String,
) {
    data class Summary(val points: Int?, val maxPoints: Int?)
}
