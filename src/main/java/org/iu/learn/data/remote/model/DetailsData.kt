/*
 * Holds a details payload of learning objectives, module director and table of contents, each
 * nullable so an absent or null JSON field ends up null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailsData(
    @Json(name = "learningObjectives") val learningObjectives: List<String>?,
    @Json(name = "moduleDirector") val moduleDirector: ModuleDirectorData?,
    @Json(name = "tableOfContents") val tableOfContents: TableOfContentsData?
)
