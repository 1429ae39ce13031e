package org.iu.learn.ui.courseDetails.videos.player

import androidx.compose.runtime.Composable
import org.iu.learn.ui.PlaceholderScreen

/** The full-screen video player. A placeholder until the video player issue joins the screen. */
@Composable
fun VideoPlayerContent(activity: VideoPlayerActivity) = PlaceholderScreen("Video player")
