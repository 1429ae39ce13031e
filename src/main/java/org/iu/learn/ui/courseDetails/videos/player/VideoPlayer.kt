/*
 * Draws a video player from the view model's UI state: the shared player view with any subtitle
 * and a buffering spinner on top, then a control column whose buttons call straight back into the
 * view model. State arrives as LiveData turned into a flow, so each new value recomposes the
 * player. The player view itself lives outside composition, and PlayerSurface only moves it into
 * its own container, again after every resume. Full-screen mode changes the layout and colours,
 * and hides the controls only while the video plays with controls toggled off.
 */
package org.iu.learn.ui.courseDetails.videos.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.asFlow
import com.sydero.R
import text.appString
import text.asString
import videoplayer.ScreenMode
import videoplayer.VideoPlayerUiState

/**
 * A video player: the shared player view, the video's title, and its controls (play or pause, seek
 * bar, rewind, fast forward, speed, settings, full screen). The inline player shows its controls
 * below the picture; the full-screen player hides them while the video plays, until the picture is
 * tapped.
 */
@Composable
fun VideoPlayer(viewModel: VideoPlayerViewModel, modifier: Modifier = Modifier) {
    // The flow is remembered per view model, so recomposition does not subscribe again. The
    // initial value reads the LiveData with !!, so the view model must hold a state before this
    // first composes.
    val state by remember(viewModel) { viewModel.uiStateLiveData.asFlow() }.collectAsState(viewModel.uiStateLiveData.value!!)
    val isFullscreen = state.screenMode == ScreenMode.FULLSCREEN
    Column(modifier.background(if (isFullscreen) Color.Black else Color.Transparent)) {
        // In full screen the picture takes whatever height the controls leave (weight 1). Inline
        // it keeps 16:9, so a player 360 dp wide is 202.5 dp tall.
        val picture = if (isFullscreen) Modifier.fillMaxWidth().weight(1f) else Modifier.fillMaxWidth().aspectRatio(16f / 9f)
        // A tap anywhere on the picture toggles the controls, which only has a visible effect in
        // full screen.
        Box(picture.background(Color.Black).clickable { viewModel.toggleControls() }) {
            PlayerSurface(viewModel)
            // Composed after PlayerSurface, so the subtitle is drawn over the video.
            state.subtitle?.let {
                Text(it, Modifier.align(Alignment.BottomCenter).padding(8.dp).background(Color.Black.copy(alpha = 0.6f)).padding(4.dp), color = Color.White)
            }
            if (state.isBuffering) CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
        // Inline, the controls always show. In full screen they show when toggled on or whenever
        // the video isn't playing, so a paused video keeps its play button.
        if (!isFullscreen || state.areControlsVisible || !state.playback.isPlaying) {
            Controls(state, viewModel, if (isFullscreen) Color.White else MaterialTheme.colors.onSurface)
        }
    }
}

@Composable
private fun Controls(state: VideoPlayerUiState, viewModel: VideoPlayerViewModel, color: Color) {
    // Read here because a CompositionLocal cannot be read inside the click lambda that needs it.
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        state.currentVideo?.let {
            Text(it.title.asString(), Modifier.padding(top = 8.dp), color = color, style = MaterialTheme.typography.subtitle1)
        }
        // The Slider's default range is 0 to 1, so progress is a fraction of the video, and every
        // drag step goes to onProgressValueChanged.
        Slider(value = state.playback.progress, onValueChange = viewModel::onProgressValueChanged)
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = viewModel::onRewind) { Text(appString(R.string.videoPlayer_rewind), color = color) }
            TextButton(onClick = viewModel::onPlayPauseToggle) {
                Text(appString(if (state.playback.isPlaying) R.string.media_pause else R.string.media_play), color = color)
            }
            TextButton(onClick = viewModel::onFastForward) { Text(appString(R.string.videoPlayer_forward), color = color) }
            TextButton(onClick = viewModel::cyclePlaybackSpeed) { Text(state.playback.speedLabel.asString(), color = color) }
            Spacer(Modifier.weight(1f))
            TextButton(onClick = viewModel::showSettings) { Text(appString(R.string.videoPlayer_settings), color = color) }
            // Passes the hosting Activity rather than the theme's wrapper context, found by
            // activity() below.
            TextButton(onClick = { viewModel.onFullscreenToggle(context.activity()) }) {
                Text(appString(if (state.screenMode == ScreenMode.FULLSCREEN) R.string.videoPlayer_exitFullscreen else R.string.videoPlayer_fullscreen), color = color)
            }
        }
        // Rows appear only while settingItems is non-null. Tapping one asks for that setting's
        // choices, which come back as settingsSheet.
        state.settingItems?.forEach { item ->
            Row(Modifier.fillMaxWidth().clickable { viewModel.showSettingOptions(item.settingType) }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(item.settingAssetId), contentDescription = null, Modifier.size(24.dp), tint = color)
                Spacer(Modifier.width(8.dp))
                Text(item.settingName.asString(), Modifier.weight(1f), color = color)
                Text(item.activeSettingName.asString(), color = color)
            }
        }
        state.settingsSheet?.let { sheet ->
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(sheet.settingAssetId), contentDescription = null, Modifier.size(24.dp), tint = color)
                Spacer(Modifier.width(8.dp))
                Text(sheet.sheetTitle.asString(), color = color, style = MaterialTheme.typography.subtitle2)
            }
            // Indented 40 dp to line up with the sheet title's text: 8 dp row padding + 24 dp icon
            // + 8 dp spacer. The active choice is bold, and a tap passes its id to
            // onTrackSelected.
            sheet.choices.forEach { choice ->
                Text(
                    choice.name.asString(),
                    Modifier.fillMaxWidth().clickable { viewModel.onTrackSelected(choice.id) }.padding(horizontal = 40.dp, vertical = 8.dp),
                    color = color,
                    fontWeight = if (choice.activated) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/** The shared player view; each time the screen resumes it takes the view back from another player screen. */
@Composable
private fun PlayerSurface(viewModel: VideoPlayerViewModel) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Counts ON_RESUME events. The AndroidView update block reads this count, so that block runs
    // again on each resume, which is when another screen may have taken the shared view.
    var resumed by remember { mutableIntStateOf(0) }
    // Keyed on the lifecycle, so a new owner gets its own observer and the old one is removed.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) resumed++ }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    AndroidView(factory = { FrameLayout(it) }, Modifier.fillMaxSize()) { container ->
        resumed
        val view = viewModel.playerView(container.context)
        // A View has at most one parent, so it is removed from the old one before being added here
        // to fill the container. If it is already here, nothing changes.
        if (view.parent !== container) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}

/** The activity of a composable's context, which the theme wraps. */
private fun Context.activity(): Context = generateSequence(this) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } ?: this
