/*
 * Holds a nullable list of VideoPlaylistData entries and one nullable intro VideoData, both parsed
 * from JSON.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class CourseVideoPlaylistData(


	@Json(name="playlists")
	val playlists: List<VideoPlaylistData?>?,

        @Json(name="introCastVideo")
	val introCastVideo: VideoData?
)
