/*
 * Backs the video player controls, both inline and full-screen. It turns player state into a
 * VideoPlayerUiState LiveData and turns user actions into MediaCommands pushed onto a shared
 * queue. Playlist, subtitle, quality and speed state live in the shared VideoPlaylistStateHolder.
 * Each instance adds its screen mode to that holder when created and removes it in onCleared, and
 * the last instance to leave resets the shared state. When saved state carries single-video
 * metadata, init builds a one-item HLS playlist and sends it to the player. Two collectors keep
 * the current video and playback in step, while coroutine jobs debounce seeks and hide idle
 * controls.
 */
package org.iu.learn.ui.courseDetails.videos.player

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sydero.R

import dagger.hilt.android.lifecycle.HiltViewModel

import common.CommandQueue
import common.TitleText
import common.ValueHolder

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

import media.MediaCommand
import media.MediaMetadata
import media.MediaPlayerState
import media.MediaPlaylist
import media.MediaSource

import playback.ExoPlayerViewHolder

import playlist.PlaylistItem
import playlist.VideoPlaylistStateHolder

import video.VideoQuality

import videoplayer.CurrentVideo
import videoplayer.EXTRA_KEY_SCREEN_MODE
import videoplayer.PlaybackSpeed
import videoplayer.PlaybackState
import videoplayer.ScreenMode
import videoplayer.SettingChoice
import videoplayer.SettingItem
import videoplayer.SettingType
import videoplayer.SettingsMapper
import videoplayer.SettingsSheet
import videoplayer.VideoPlayerActions
import videoplayer.VideoPlayerUiState

import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltViewModel
class VideoPlayerViewModel @Inject constructor(
    private val exoPlayerViewHolder: ExoPlayerViewHolder,
    private val mediaPlayerStateSharedFlow: SharedFlow<MediaPlayerState>,
    private val mediaCommandQueue: CommandQueue<MediaCommand>,
    private val settingsMapper: SettingsMapper,
    private val videoPlaylistStateHolder: VideoPlaylistStateHolder,
    savedStateHandle: SavedStateHandle
) : ViewModel(), VideoPlayerActions {
    var hasPlaybackStarted = false

    /**
     * Pending auto-hide of the controls; every restart cancels the previous job, and the job sets
     * this back to null when it fires.
     */
    private var hideControlsJob: Job? = null
    /**
     * Non-null while a seek from the progress bar waits out its 200 ms debounce; as long as it is
     * set, updatePlayback keeps the user's progress value instead of the player's.
     */
    private var progressJob: Job? = null

    /**
     * Set only when the screen was opened for a single video; it selects the one-item playlist
     * setup in init and the Stop command in onCleared.
     */
    private val singleVideoMetadata =
        savedStateHandle.get<MediaMetadata>("org.iu.learn.ui.media.EXTRA_KEY_SINGLE_VIDEO_METADATA")

    /**
     * The speed label is seeded from the shared holder, so a newly opened screen shows the speed
     * already in use.
     */
    private val mutableUiState = MutableLiveData(
        VideoPlayerUiState(
            playback = PlaybackState(
                speedLabel = settingsMapper.getLabelForSpeed(videoPlaylistStateHolder.state.playbackSpeed)
            )
        )
    )

    val uiStateLiveData: LiveData<VideoPlayerUiState> = mutableUiState

    init {
        // The full-screen activity's players say so; the others are inline players.
        savedStateHandle.get<String>(EXTRA_KEY_SCREEN_MODE)?.let { updateUiState(screenMode = ScreenMode.valueOf(it)) }
        // Runs after the screen mode extra is applied, because getScreenMode reads the mode from
        // the UI state; without the extra, the initial state's mode is registered.
        videoPlaylistStateHolder.activeScreenModes.add(getScreenMode())

        if (singleVideoMetadata != null) {
            with(videoPlaylistStateHolder) {
                // Clearing the map first leaves the single video as the only known item, so
                // updatePlayback drops player states for any other media id.
                mediaItemsMap.clear()

                // a single video is played as an HLS stream
                val mediaSource = MediaSource(
                    true,
                    singleVideoMetadata.url.replace("/format/url/", "/format/applehttp/") +
                        "/flavorParamIds/487091,487081,487051/a.m3u8",
                    null,
                    singleVideoMetadata.id,
                    singleVideoMetadata.title,
                    singleVideoMetadata.title,
                    "",
                    singleVideoMetadata.thumbnailUrl,
                    0L,
                    0L
                )
                // The stream URL becomes the item's only quality entry, stored under AUTOMATIC.
                mediaItemsMap[mediaSource.id] = PlaylistItem(
                    mediaSource.id,
                    mediaSource.id,
                    "",
                    0,
                    mediaSource.title,
                    mediaSource.title,
                    null,
                    0L,
                    0L,
                    singleVideoMetadata.thumbnailUrl,
                    0,
                    0,
                    mapOf(VideoQuality.AUTOMATIC to mediaSource.url)
                )
                val mediaPlaylist = MediaPlaylist(true, singleVideoMetadata.title, mediaSources = listOf(mediaSource))

                // Left true so that a play tap sends SetPlaylist again instead of Play.
                needsPlaylist = true
                val items = mediaItemsMap.values.toList()
                mediaItemList = items
                mediaItemIds = items.map { it.id }
                // tryEmit does not suspend; the collector launched below is not running yet, but
                // the player-state collector also calls updateCurrentVideo.
                playlistUpdates.tryEmit(Unit)
                playlist = mediaPlaylist

                mediaCommandQueue.push(MediaCommand.SetPlaylist(mediaPlaylist))
            }
        }

        // Both collectors run in viewModelScope until the ViewModel is cleared.
        viewModelScope.launch {
            videoPlaylistStateHolder.playlistUpdates.collect {
                updateCurrentVideo()
            }
        }

        viewModelScope.launch {
            mediaPlayerStateSharedFlow.collect {
                updateCurrentVideo()
                updatePlayback(it)
            }
        }
    }

    /**
     * The player's state as the controls show it, while the player is on one of the videos (or on
     * none). The seek bar keeps the user's value while the seek is pending.
     */
    private fun updatePlayback(state: MediaPlayerState) {
        // A null mediaId still passes; only ids the holder does not know are ignored.
        if (state.mediaId != null && state.mediaId !in videoPlaylistStateHolder.mediaItemsMap) return
        val playback = mutableUiState.value?.playback ?: return
        // Example: a position of 30000 ms in a 120000 ms video gives 0.25. A zero or negative
        // duration keeps the old value instead of dividing by it.
        val progress = if (progressJob != null || state.durationMs <= 0L) playback.progress else state.positionMs.toFloat() / state.durationMs
        // With no subtitle selected, null is compared against SUBTITLES_OFF, so the text still
        // shows; only an explicit off choice hides it.
        val showsSubtitles = videoPlaylistStateHolder.state.selectedSubtitle?.srclang != SettingsMapper.SUBTITLES_OFF
        updateUiState(
            isBuffering = state.isBuffering,
            isEnded = state.isEnded,
            playback = playback.copy(progress = progress.coerceIn(0f, 1f), isPlaying = state.isPlaying),
            subtitle = ValueHolder(state.subtitle.takeIf { showsSubtitles }),
        )
    }

    /** The view the player draws the video into, shared by all players. */
    fun playerView(context: Context): View = exoPlayerViewHolder.rootView ?: exoPlayerViewHolder.inflate(context.applicationContext).first

    /**
     * The UI state is written only when the id changes, so repeated player states for the same
     * item do not replace currentVideo and notify observers again.
     */
    private fun updateCurrentVideo() {
        val item = videoPlaylistStateHolder.current ?: return
        val currentVideoId = mutableUiState.value?.currentVideo?.id

        if (item.id != currentVideoId) {
            val currentVideo = CurrentVideo(item.id, item.thumbnailUrl, TitleText(text = item.title))
            updateUiState(currentVideo = ValueHolder(currentVideo))
        }
    }

    /**
     * Both arguments default to null, so a call with no arguments closes the settings list and the
     * settings sheet together.
     */
    private fun setSettingsState(settingItems: List<SettingItem>? = null, settingsSheet: SettingsSheet? = null) {
        val uiState = mutableUiState.value ?: return
        mutableUiState.value = uiState.copy(settingItems = settingItems, settingsSheet = settingsSheet)
    }

    // a null argument keeps the current value; a ValueHolder replaces it, also with null
    private fun updateUiState(
        areControlsVisible: Boolean? = null,
        isBuffering: Boolean? = null,
        isEnded: Boolean? = null,
        screenMode: ScreenMode? = null,
        playback: PlaybackState? = null,
        currentVideo: ValueHolder<CurrentVideo?>? = null,
        subtitle: ValueHolder<String?>? = null
    ) {
        // LiveData allows writes through value only on the main thread; the callers run from the
        // UI or from viewModelScope, whose dispatcher is the main one.
        val uiState = mutableUiState.value ?: return
        mutableUiState.value = uiState.copy(
            areControlsVisible = areControlsVisible ?: uiState.areControlsVisible,
            screenMode = screenMode ?: uiState.screenMode,
            isBuffering = isBuffering ?: uiState.isBuffering,
            isEnded = isEnded ?: uiState.isEnded,
            playback = playback ?: uiState.playback,
            currentVideo = if (currentVideo != null) currentVideo.value else uiState.currentVideo,
            subtitle = if (subtitle != null) subtitle.value else uiState.subtitle
        )
    }

    override fun onCleared() {
        // Only a single-video screen sends Stop, since that screen set up the playlist itself.
        if (singleVideoMetadata != null) {
            mediaCommandQueue.push(MediaCommand.Stop)
        }

        val screenMode = getScreenMode()
        videoPlaylistStateHolder.activeScreenModes.remove(screenMode)

        // reset the shared playlist state once no player screen is left
        if (videoPlaylistStateHolder.activeScreenModes.isEmpty()) {
            videoPlaylistStateHolder.run {
                current = null
                needsPlaylist = true
                currentMediaId = null
                state = state.copy(
                    subtitleTracks = emptyList(),
                    selectedSubtitle = null
                )
            }
        }
    }

    /**
     * Falls back to NORMAL if the LiveData holds no value.
     */
    fun getScreenMode() = mutableUiState.value?.screenMode ?: ScreenMode.NORMAL

    fun isFullscreen() = getScreenMode() == ScreenMode.FULLSCREEN

    fun clearSubtitle() {
        // Skips the write when the subtitle is already null, which avoids an extra observer
        // notification.
        if (mutableUiState.value?.subtitle != null) {
            updateUiState(subtitle = ValueHolder(null))
        }
    }

    /**
     * The controls hide after 5 s in full-screen and after 3 s inline. Each call restarts the
     * countdown, so every control interaction in full-screen pushes the hide back.
     */
    fun startHideControlsTimer() {
        hideControlsJob?.cancel()
        hideControlsJob = viewModelScope.launch {
            val delayDuration = TimeUnit.SECONDS.toMillis(if (isFullscreen()) 5L else 3L)
            delay(delayDuration)
            updateUiState(areControlsVisible = false)
            // The settings list or sheet closes together with the controls.
            setSettingsState()
            hideControlsJob = null
        }
    }

    /**
     * The lambda receives the current playback and returns a new one; an equal result is not
     * written, so observers are not notified.
     */
    fun updateSettings(updateSettings: (PlaybackState) -> PlaybackState) {
        val playbackState = mutableUiState.value?.playback ?: return
        val newSettings = updateSettings(playbackState)

        if (newSettings != mutableUiState.value?.playback) {
            updateUiState(playback = newSettings)
        }
    }

    override fun hideSettings() {
        setSettingsState()
    }

    override fun showSettings() {
        // A second tap while settings are open closes them.
        if (mutableUiState.value?.isSettingsVisible == true) {
            setSettingsState()
        } else {
            val state = videoPlaylistStateHolder.state
            val imageQuality = state.currentVideoQuality
            // The selected subtitle counts only if it is still one of the listed tracks; with none
            // selected the subtitles show as off.
            val appliedTrack = state.subtitleTracks.find { it == state.selectedSubtitle }

            // listOfNotNull drops the subtitles entry when the current video has no subtitle
            // tracks.
            val items = listOfNotNull(
                SettingItem(
                    settingType = SettingType.IMAGE_QUALITY,
                    settingAssetId = R.drawable.ic_iu_image_quality,
                    settingName = TitleText(R.string.videoPlayer_settings_imageQuality_title),
                    activeSettingName = settingsMapper.getLabelForQuality(imageQuality)
                ),
                if (state.subtitleTracks.isNotEmpty()) {
                    SettingItem(
                        settingType = SettingType.SUBTITLES,
                        settingAssetId = R.drawable.ic_iu_subtitles,
                        settingName = TitleText(R.string.videoPlayer_settings_subtitle_title),
                        activeSettingName = settingsMapper.getLabelForSubtitle(appliedTrack?.srclang ?: SettingsMapper.SUBTITLES_OFF)
                    )
                } else {
                    null
                }
            )

            // When image quality is the only entry, the list step is skipped and its choices sheet
            // opens directly.
            if (items.size == 1) {
                showSettingOptions(items.first().settingType)
            } else {
                setSettingsState(settingItems = items)
            }

            if (isFullscreen()) {
                startHideControlsTimer()
            }
        }
    }

    override fun onProgressValueChanged(value: Float) {
        updateSettings { it.copy(progress = value) }

        progressJob?.cancel()
        // Example: dragging to 0.4 and then to 0.45 within 200 ms cancels the first job, so only
        // SetProgress(0.45) is sent. It is sent only if the progress still equals 0.45 after the
        // delay.
        progressJob = viewModelScope.launch {
            delay(200L)
            if (mutableUiState.value?.playback?.progress == value) {
                mediaCommandQueue.push(MediaCommand.SetProgress(value))
            }
            progressJob = null
        }

        if (isFullscreen()) {
            startHideControlsTimer()
        }
    }

    override fun onFastForward() {
        mediaCommandQueue.push(MediaCommand.FastForward)

        if (isFullscreen()) {
            startHideControlsTimer()
        }
    }

    /**
     * The id is matched first against subtitle track labels and then against VideoQuality names.
     * Whatever matches is applied, and an id that matches neither only closes the sheet.
     */
    override fun onTrackSelected(id: String) {
        setSettingsState()

        videoPlaylistStateHolder.run {
            val selectedTrack = state.subtitleTracks.find { it.label == id }

            if (selectedTrack != null) {
                updateState(subtitle = selectedTrack)
                // Off goes to the player as a null language.
                mediaCommandQueue.push(MediaCommand.SetSubtitle(selectedTrack.srclang.takeIf { it != SettingsMapper.SUBTITLES_OFF }))
                if (selectedTrack.srclang == SettingsMapper.SUBTITLES_OFF) {
                    // Clears the displayed line at once instead of waiting for the next player
                    // state.
                    clearSubtitle()
                }
            }

            val selectedQuality = VideoQuality.values().find { it.name == id }
            if (selectedQuality != null) {
                updateState(videoQuality = selectedQuality)
                mediaCommandQueue.push(MediaCommand.SetQuality(selectedQuality))
            }
        }
    }

    override fun onRewind() {
        mediaCommandQueue.push(MediaCommand.Rewind)

        if (isFullscreen()) {
            startHideControlsTimer()
        }
    }

    override fun showSettingOptions(settingType: SettingType) {
        val state = videoPlaylistStateHolder.state
        val subtitleTracks = state.subtitleTracks
        val videoQuality = state.currentVideoQuality

        // The when covers both SettingType values, so every call produces a sheet.
        val settingsSheet = when (settingType) {
            SettingType.SUBTITLES -> SettingsSheet(
                sheetTitle = TitleText(R.string.videoPlayer_settings_subtitle_title),
                settingAssetId = R.drawable.ic_iu_subtitles,
                choices = subtitleTracks.map {
                    // The choice id is the track label, which is the key onTrackSelected looks up.
                    SettingChoice(
                        id = it.label,
                        name = settingsMapper.getLabelForSubtitle(it.srclang),
                        activated = state.selectedSubtitle == it
                    )
                }
            )

            SettingType.IMAGE_QUALITY -> SettingsSheet(
                sheetTitle = TitleText(R.string.videoPlayer_settings_imageQuality_description_title),
                settingAssetId = R.drawable.ic_iu_image_quality,
                choices = VideoQuality.values().map { quality ->
                    SettingChoice(
                        id = quality.name,
                        name = settingsMapper.getLabelForQuality(quality),
                        activated = videoQuality == quality
                    )
                }
            )
        }

        setSettingsState(settingsSheet = settingsSheet)
    }

    /**
     * While needsPlaylist is set, the playlist is sent instead of toggling playback.
     */
    override fun onPlayPauseToggle() {
        // Pause or Play is chosen from the UI's last known isPlaying flag, not by querying the
        // player.
        val command = with(videoPlaylistStateHolder) {
            if (needsPlaylist) {
                MediaCommand.SetPlaylist(playlist)
            } else if (mutableUiState.value?.playback?.isPlaying == true) {
                MediaCommand.Pause
            } else {
                MediaCommand.Play
            }
        }
        mediaCommandQueue.push(command)

        if (isFullscreen()) {
            startHideControlsTimer()
        }
    }

    override fun onFullscreenToggle(context: Context) {
        val screenMode = getScreenMode()
        when (screenMode) {
            ScreenMode.NORMAL -> {
                // The new activity gets its own ViewModel instance, which registers its own screen
                // mode in the shared holder.
                context.startActivity(Intent(context, VideoPlayerActivity::class.java))
            }
            ScreenMode.FULLSCREEN -> {
                val activity = context as? VideoPlayerActivity
                activity?.finish()
            }
        }

        // This reads this instance's screen mode, which the toggle does not change.
        if (isFullscreen()) {
            startHideControlsTimer()
        }
    }

    override fun cyclePlaybackSpeed() {
        videoPlaylistStateHolder.run {
            val playbackSpeed = state.playbackSpeed.let { speed ->
                val enumValues = PlaybackSpeed.values()
                // Moves to the next PlaybackSpeed by ordinal; from the last value, getOrElse falls
                // back to SLOW.
                enumValues.getOrElse(speed.ordinal + 1) {
                    PlaybackSpeed.SLOW
                }
            }

            // The speed is stored in the shared holder, the label is updated, and the value is
            // sent to the player, so all three stay consistent.
            updateState(playbackSpeed = playbackSpeed)
            updateSettings { it.copy(speedLabel = settingsMapper.getLabelForSpeed(playbackSpeed)) }
            mediaCommandQueue.push(MediaCommand.SetSpeed(playbackSpeed.value))
        }

        if (isFullscreen()) {
            startHideControlsTimer()
        }
    }

    override fun toggleControls() {
        // A missing state counts as hidden, so the first toggle shows the controls.
        val areControlsVisible = !(mutableUiState.value?.areControlsVisible ?: false)
        updateUiState(areControlsVisible = areControlsVisible)

        // Only showing the controls starts the hide timer; hiding them leaves any running timer in
        // place.
        if (areControlsVisible) {
            startHideControlsTimer()
        }
    }
}
