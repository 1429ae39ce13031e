/*
 * Holds six nullable counts read from a JSON object, one per key of the same name; any key absent
 * from the input stays null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class ContentData(


	@Json(name="audioCount")
	val audioCount: Int?,

	@Json(name="bookCount")
	val bookCount: Int?,

	@Json(name="quizCount")
	val quizCount: Int?,

	@Json(name="selfAssessmentCount")
	val selfAssessmentCount: Int?,

	@Json(name="unitCount")
	val unitCount: Int?,

	@Json(name="videoCount")
	val videoCount: Int?
)
