/*
 * Gathers a course's code, title, image URL and source id, a nullable list of competence-area
 * strings, and two nested objects, ContentData counts and DetailsData, all nullable.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class CourseDetailsData(


	@Json(name="areaOfCompetence")
	val areaOfCompetence: List<String?>?,

	@Json(name="content")
	val content: ContentData?,

	@Json(name="courseCode")
	val courseCode: String?,

	@Json(name="details")
	val details: DetailsData?,

	@Json(name="imageUrl")
	val imageUrl: String?,

	@Json(name="sourceId")
	val sourceId: String?,

    @Json(name="title")
	val title: String?
)
