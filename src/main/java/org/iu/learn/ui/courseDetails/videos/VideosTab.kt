/*
 * Shows the course's videos: the inline player while a video is current, then the playlists from
 * VideosViewModel. The first playlist in the state is treated as the chosen one, and only its
 * videos can be expanded. Tapping it toggles expansion; tapping another selects it and reports the
 * change. Each video's button passes its current download state to the view model, which decides
 * whether to download, cancel or remove it.
 */
package org.iu.learn.ui.courseDetails.videos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.asFlow
import com.sydero.R
import org.iu.learn.ui.courseDetails.videos.player.VideoPlayer
import org.iu.learn.ui.courseDetails.videos.player.VideoPlayerViewModel
import po.CoursePlaylist
import po.VideoItem
import po.VideoState
import po.VideosUiState
import text.appString
import text.asString

/**
 * The inline player, once a video is chosen, above the course's playlists, the chosen one first. Tapping the chosen one shows or hides its videos;
 * tapping another chooses it. A video's button downloads it, cancels its download or removes it.
 */
@Composable
fun VideosTab(viewModel: VideosViewModel = hiltViewModel(), playerViewModel: VideoPlayerViewModel = hiltViewModel()) {
    // Starts from the current LiveData value, or an empty state when there is none.
    val state by remember(viewModel) { viewModel.uiState.asFlow() }.collectAsState(viewModel.uiState.value ?: VideosUiState())
    val playlists = state.playlists
    // The initial value can be null, so player is nullable and the player stays hidden until a
    // current video exists.
    val player by remember(playerViewModel) { playerViewModel.uiStateLiveData.asFlow() }.collectAsState(playerViewModel.uiStateLiveData.value)
    Column(Modifier.fillMaxSize()) {
        // Placed above the list, outside it, so it does not scroll away.
        if (player?.currentVideo != null) VideoPlayer(playerViewModel, Modifier.fillMaxWidth())
        when {
            // Failure is checked before playlists, so an error hides any playlists the state still
            // holds.
            state.isFailure -> Box(Modifier.fillMaxWidth().weight(1f).padding(16.dp)) { Text(appString(R.string.courseDetails_videos_error)) }
            playlists == null -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            else -> LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp)) {
                playlists.forEachIndexed { index, playlist ->
                    val isChosen = index == 0
                    item(key = playlist.id) {
                        Playlist(playlist) {
                            if (isChosen) {
                                viewModel.onToggleExpanded()
                            } else {
                                // The playlist is selected before the change is reported.
                                viewModel.selectPlaylist(playlist.id)
                                viewModel.onPlaylistChanged()
                            }
                        }
                    }
                    // Videos are listed only under the first playlist, and only while expanded.
                    if (isChosen && state.isExpanded) {
                        // Keyed by media id, so the same id twice in a playlist breaks the list.
                        items(playlist.videos, key = { it.mediaId }) { video ->
                            Video(video, onSelected = { viewModel.onMediaSelected(video.mediaId) }) {
                                // The state sent is the one shown when tapped, so the view model
                                // acts on that state.
                                viewModel.onMediaStateChanged(video.mediaId, video.state)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Playlist(playlist: CoursePlaylist, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp)) {
        Text(playlist.title.asString(), style = MaterialTheme.typography.h6)
        // Count and duration are joined with a middle dot.
        Text("${playlist.count.asString()} · ${playlist.duration.asString()}", style = MaterialTheme.typography.caption)
    }
}

@Composable
private fun Video(video: VideoItem, onSelected: () -> Unit, onDownloadClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f).clickable(onClick = onSelected).padding(vertical = 8.dp)) {
            // null keeps the default weight for videos that are not current.
            Text(video.title.asString(), fontWeight = if (video.isCurrent) FontWeight.Bold else null)
            Text(video.duration.asString(), style = MaterialTheme.typography.caption)
        }
        TextButton(onClick = onDownloadClick) {
            Text(
                appString(
                    when (video.state) {
                        VideoState.NOT_DOWNLOADED -> R.string.courseDetails_videos_download
                        VideoState.DOWNLOAD_IN_PROGRESS -> R.string.courseDetails_videos_cancelDownload
                        VideoState.DOWNLOADED -> R.string.courseDetails_videos_removeDownload
                    }
                )
            )
        }
    }
}
