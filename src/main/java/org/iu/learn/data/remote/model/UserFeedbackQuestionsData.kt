/*
 * @JsonClass(generateAdapter = true) makes Moshi use the like-named JsonAdapter classes in this
 * package for these feedback-question models.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * User feedback questions.
 */
@JsonClass(generateAdapter = true)
data class UserFeedbackQuestionsData(
	@Json(name = "questions")
	val questions: List<UserFeedbackQuestionData>?,
) {
	@JsonClass(generateAdapter = true)
	data class UserFeedbackQuestionData(
		@Json(name = "id")
		val id: String,
		@Json(name = "title")
		val title: String,
		@Json(name = "question")
		val question: String,
	)
}
