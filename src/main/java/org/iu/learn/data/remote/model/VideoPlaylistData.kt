/*
 * Holds a playlist from JSON: identifiers, a name, play and video counts, and a nested list of
 * VideoData entries, all nullable.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoPlaylistData(
    @Json(name = "contentId") val contentId: String?,
    @Json(name = "kalturaId") val kalturaId: String?,
    @Json(name = "name") val name: String?,
    @Json(name = "playCount") val playCount: Int?,
    @Json(name = "videoCount") val videoCount: Int?,
    @Json(name = "videos") val videos: List<VideoData>?
)
