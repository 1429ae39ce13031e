/*
 * Hosts the shared VideoPlayer full screen, with its view model scoped to the given activity so
 * that it lives as long as the activity.
 */
package org.iu.learn.ui.courseDetails.videos.player

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

/** The full-screen video player; its view model belongs to the activity and reads the activity's intent extras. */
@Composable
fun VideoPlayerContent(activity: VideoPlayerActivity) {
    VideoPlayer(hiltViewModel<VideoPlayerViewModel>(activity), Modifier.fillMaxSize())
}
