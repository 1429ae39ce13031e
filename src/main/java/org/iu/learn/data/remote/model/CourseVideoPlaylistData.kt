package org.iu.learn.data.remote.model

import kd.Json
import kd.JsonClass

/**
 * Both the playlist list and its entries may be null.
 */
@JsonClass(generateAdapter = true)

data class CourseVideoPlaylistData(


	@Json(name="playlists")
	val playlists: List<VideoPlaylistData?>?,

        @Json(name="introCastVideo")
	val introCastVideo: VideoData?
)
