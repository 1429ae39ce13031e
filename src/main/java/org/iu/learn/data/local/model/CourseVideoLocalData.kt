/*
 * Room entity for one video within one playlist of one course. A row is identified by the course
 * code, playlist id and video id together, so the same video id can be stored again under a
 * different playlist or course. The splash image, thumbnail and video each have a remote URL and a
 * byte count. The local file paths for the splash image and thumbnail, and the video description,
 * are nullable.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

@Keep
@Entity(tableName = "course_video_local_data", primaryKeys = ["course_code", "playlist_kaltura_id", "video_kaltura_id"])
data class CourseVideoLocalData(
    @ColumnInfo(name = "course_code")
    val courseCode: String,
    @ColumnInfo(name = "artist_name")
    val artistName: String,
    @ColumnInfo(name = "is_intro_cast_video")
    val isIntroCastVideo: Boolean,
    @ColumnInfo(name = "playlist_kaltura_id")
    val playlistKalturaId: String,
    @ColumnInfo(name = "playlist_name")
    val playlistName: String,
    @ColumnInfo(name = "playlist_video_count")
    val playlistVideoCount: Int,
    @ColumnInfo(name = "playlist_index")
    val playlistIndex: Int,
    @ColumnInfo(name = "video_kaltura_id")
    val videoKalturaId: String,
    @ColumnInfo(name = "video_name")
    val videoName: String,
    @ColumnInfo(name = "video_description")
    val videoDescription: String?,
    @ColumnInfo(name = "video_duration_in_milliseconds")
    val videoDurationInMilliseconds: Long,
    @ColumnInfo(name = "video_splash_image_url")
    val videoSplashImageUrl: String,
    @ColumnInfo(name = "video_splash_image_file")
    val videoSplashImageFile: String?,
    @ColumnInfo(name = "video_splash_image_file_space_in_bytes")
    val videoSplashImageFileSpaceInBytes: Long,
    @ColumnInfo(name = "video_thumbnail_url")
    val videoThumbnailUrl: String,
    @ColumnInfo(name = "video_thumbnail_file")
    val videoThumbnailFile: String?,
    @ColumnInfo(name = "video_thumbnail_file_space_in_bytes")
    val videoThumbnailFileSpaceInBytes: Long,
    @ColumnInfo(name = "video_type")
    val videoType: String,
    @ColumnInfo(name = "video_data_url")
    val videoDataUrl: String,
    @ColumnInfo(name = "video_index")
    val videoIndex: Int,
    @ColumnInfo(name = "video_space_in_bytes")
    val videoSpaceInBytes: Long
)
