/*
 * Describes a JSON download record parsed by Moshi-generated adapters: course codes map to lists
 * of content ids, and each id maps to that book's download flag, local path and version. Absent
 * keys parse as null, since every field is nullable.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LegacyAppDownloadData(
    @Json(name = "content") val content: Content?
) {
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "contentDataByContentId") val contentDataByContentId: Map<String, BookVersionInformation>?,
        @Json(name = "contentIdsByCourseCode") val contentIdsByCourseCode: Map<String, List<String>>?
    ) {
        @JsonClass(generateAdapter = true)
        data class BookVersionInformation(
            @Json(name = "isDownloaded") val isDownloaded: Boolean?,
            @Json(name = "localContentPath") val localContentPath: String?,
            @Json(name = "version") val version: Version?
        ) {
            /**
             * The renderer version sits in its own class because the JSON "version" key holds a
             * nested object, not a plain string.
             */
            @JsonClass(generateAdapter = true)
            data class Version(
                @Json(name = "rendererVersion") val rendererVersion: String?
            )
        }
    }
}
