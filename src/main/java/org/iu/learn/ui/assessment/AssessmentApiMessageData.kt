/*
 * Moshi models for an assessment message: an envelope with an id and a type wraps a message, whose
 * state holds quiz progress, scores and a list of answers. Every property is nullable with a null
 * default, so any key may be absent from the JSON.
 */
package org.iu.learn.ui.assessment

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.iu.learn.util.RawJsonString

@JsonClass(generateAdapter = true)
data class AssessmentApiMessageData(
    @Json(name = "id") val id: String? = null,
    @Json(name = "messageType") val messageType: String? = null,
    @Json(name = "message") val message: AssessmentApiMessage? = null,
) {
    /**
     * The JSON key userName feeds the property username, so renaming either side breaks the
     * mapping.
     */
    @JsonClass(generateAdapter = true)
    data class AssessmentApiMessage(
        @Json(name = "userName") val username: String? = null,
        @Json(name = "quiz") val quiz: String? = null,
        @Json(name = "state") val state: AssessmentState? = null,
        @Json(name = "theme") val theme: String? = null,
    ) {
        /**
         * latestQuestion, score and maxScore are Ints, so a fractional JSON number here fails to
         * parse.
         */
        @JsonClass(generateAdapter = true)
        data class AssessmentState(
            @Json(name = "quizId") val quizId: String? = null,
            @Json(name = "id") val id: String? = null,
            @Json(name = "assessmentType") val assessmentType: String? = null,
            @Json(name = "inProgress") val inProgress: Boolean? = null,
            @Json(name = "latestQuestion") val latestQuestion: Int? = null,
            @Json(name = "score") val score: Int? = null,
            @Json(name = "maxScore") val maxScore: Int? = null,
            @Json(name = "answers") val answers: List<AssessmentAnswer>? = null,
        ) {
            /**
             * value carries the RawJsonString qualifier, so Moshi uses whatever adapter is
             * registered for that qualifier rather than the plain string adapter.
             */
            @JsonClass(generateAdapter = true)
            data class AssessmentAnswer(
                @Json(name = "questionType") val questionType: String? = null,
                @Json(name = "questionId") val questionId: Int? = null,
                @Json(name = "startedAt") val startedAt: String? = null,
                @Json(name = "finishedAt") val finishedAt: String? = null,
                @Json(name = "score") val score: Int? = null,
                @Json(name = "maxScore") val maxScore: Int? = null,
                @RawJsonString @Json(name = "value") val value: String? = null,
            )
        }
    }
}
