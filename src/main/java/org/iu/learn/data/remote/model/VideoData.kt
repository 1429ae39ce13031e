/*
 * Holds one video entry from JSON: identifiers, text, a duration in milliseconds, URLs, a play
 * count and a type string. Every field is nullable, so the adapter leaves any missing field null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoData(
    @Json(name = "contentId") val contentId: String?,
    @Json(name = "kalturaId") val kalturaId: String?,
    @Json(name = "name") val name: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "durationMs") val durationMs: Long?,
    @Json(name = "dataUrl") val dataUrl: String?,
    @Json(name = "splashImageUrl") val splashImageUrl: String?,
    @Json(name = "thumbnailUrl") val thumbnailUrl: String?,
    @Json(name = "playCount") val playCount: Int?,
    @Json(name = "type") val type: String?
)
