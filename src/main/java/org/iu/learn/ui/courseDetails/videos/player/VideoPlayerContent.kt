package org.iu.learn.ui.courseDetails.videos.player

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sydero.R

/** The full-screen video player. A placeholder until the video player issue joins the screen. */
@Composable
fun VideoPlayerContent(activity: VideoPlayerActivity) {
    Text(stringResource(R.string.placeholder_screen, "Video player"))
}
