package org.iu.learn.data.local.model

import androidx.annotation.Keep

/**
 * Keeps shrinking from stripping or renaming this class and its properties, so code that reaches
 * them by name or reflection still finds them.
 */
@Keep
data class CourseVideoLocalData(
    val courseCode: String,
    val artistName: String,
    val isIntroCastVideo: Boolean,
    val playlistKalturaId: String,
    val playlistName: String,
    val playlistVideoCount: Int,
    val playlistIndex: Int,
    val videoKalturaId: String,
    val videoName: String,
    val videoDescription: String?,
    val videoDurationInMilliseconds: Long,
    val videoSplashImageUrl: String,
    val videoSplashImageFile: String?,
    val videoSplashImageFileSpaceInBytes: Long,
    val videoThumbnailUrl: String,
    val videoThumbnailFile: String?,
    val videoThumbnailFileSpaceInBytes: Long,
    val videoType: String,
    val videoDataUrl: String,
    val videoVideoIndex: Int,
    val videoSpaceInBytes: Long
)
