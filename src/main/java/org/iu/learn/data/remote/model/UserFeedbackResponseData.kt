package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * User feedback response.
 */
@JsonClass(generateAdapter = true)
data class UserFeedbackResponseData(
	@Json(name = "questionId")
	val questionId: String,
	@Json(name = "rating")
	val rating: Int?,
	@Json(name = "client")
	val client: String,
	@Json(name = "feedbackText")
	val feedbackText: String?,
	@Json(name = "contactMe")
	val contactMe: Boolean?,
	@Json(name = "language")
	val language: String,
	@Json(name = "programFamilies")
	val programFamilies: List<String>,
)
