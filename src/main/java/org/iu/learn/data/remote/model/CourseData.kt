/*
 * Carries a course's source id, title and cover image URL as nullable strings read from JSON.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class CourseData(


	@Json(name="sourceId")
	val sourceId: String?,

        @Json(name="title")
	val title: String?,

        @Json(name="coverImageUrl")
	val coverImageUrl: String?


)
