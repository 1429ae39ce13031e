/*
 * Describes one book record as it is exchanged in JSON through Moshi. Every property is nullable,
 * including those in the nested types, so a key that is absent or null leaves its property null
 * instead of failing the read. Rendering and its Engine are nested objects with adapters of their
 * own, and the book adapter hands the "rendering" value to the Rendering adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookData(
    @Json(name = "areaOfCompetence") val areaOfCompetence: List<String?>?,
    @Json(name = "assessmentZipUrl") val assessmentZipUrl: String?,
    @Json(name = "author") val author: String?,
    @Json(name = "bookLanguage") val bookLanguage: String?,
    @Json(name = "contentId") val contentId: String?,
    @Json(name = "contentVersion") val contentVersion: String?,
    @Json(name = "courseCodes") val courseCodes: List<String?>?,
    @Json(name = "coverImageUrl") val coverImageUrl: String?,
    @Json(name = "createdAt") val createdAt: String?,
    @Json(name = "learningObjectives") val learningObjectives: List<String?>?,
    @Json(name = "lectureName") val lectureName: String?,
    @Json(name = "mefConverterVersion") val mefConverterVersion: String?,
    @Json(name = "moduleDirector") val moduleDirector: ModuleDirectorData?,
    @Json(name = "numberOfQuizzes") val numberOfQuizzes: Int?,
    @Json(name = "numberOfUnits") val numberOfUnits: Int?,
    @Json(name = "rendererVersion") val rendererVersion: String?,
    @Json(name = "rendering") val rendering: Rendering?,
    @Json(name = "sourceCoverImagePath") val sourceCoverImagePath: String?,
    @Json(name = "sourceId") val sourceId: String?,
    @Json(name = "subtitle") val subtitle: String?,
    @Json(name = "tableOfContents") val tableOfContents: TableOfContentsData?,
    @Json(name = "title") val title: String?,
    @Json(name = "updatedAt") val updatedAt: String?,
    @Json(name = "videoKeywords") val videoKeywords: Map<String, List<VideoData?>?>?
) {
    // Object under the "rendering" key. BookData_RenderingJsonAdapter reads and writes it; that
    // name joins the outer and inner class names with an underscore.
    @JsonClass(generateAdapter = true)
    data class Rendering(
        @Json(name = "contentUrl") val contentUrl: String?,
        @Json(name = "createdAt") val createdAt: String?,
        @Json(name = "engine") val engine: Engine?,
        @Json(name = "sourceUrl") val sourceUrl: String?,
        @Json(name = "url") val url: String?
    ) {
        /**
         * Innermost object, reached through "rendering" and then "engine"; both of its strings may
         * be null.
         */
        @JsonClass(generateAdapter = true)
        data class Engine(
            @Json(name = "type") val type: String?,
            @Json(name = "version") val version: String?
        )
    }
}
