/*
 * Describes the JSON shape of an assessment configuration: an optional list of quiz link entries,
 * each with four required string fields.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssessmentConfigData(
    @Json(name = "quizLinks") val quizLinks: List<QuizLinkData>?,
) {
    @JsonClass(generateAdapter = true)
    data class QuizLinkData(
        @Json(name = "quizId") val quizId: String,
        @Json(name = "referenceId") val referenceId: String,
        @Json(name = "filename") val fileName: String,
        @Json(name = "title") val title: String,
    )
}
