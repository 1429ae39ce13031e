/*
 * Holds the immutable state the video player screen draws and the action interface its controls
 * call. Being a data class of vals, the state changes by copying. SettingItem rows list the
 * settings, a SettingsSheet lists one setting's SettingChoice entries, and isSettingsVisible is
 * true while either is set.
 */
package videoplayer

import androidx.annotation.DrawableRes
import common.TitleText

/** What the video player shows: the playback, its controls, the video and the settings open, if any. */
data class VideoPlayerUiState(
    val playback: PlaybackState,
    val areControlsVisible: Boolean = false,
    val isBuffering: Boolean = false,
    val isEnded: Boolean = false,
    val screenMode: ScreenMode = ScreenMode.NORMAL,
    val currentVideo: CurrentVideo? = null,
    /** The subtitle text shown now. */
    val subtitle: String? = null,
    val settingItems: List<SettingItem>? = null,
    val settingsSheet: SettingsSheet? = null,
) {
    /**
     * Both null means the settings are closed; a sheet without the list still counts as open.
     */
    val isSettingsVisible get() = settingItems != null || settingsSheet != null
}

/** The playback speed's label, the position as a fraction of the video (0 to 1) and whether it plays. */
data class PlaybackState(val speedLabel: TitleText, val progress: Float = 0f, val isPlaying: Boolean = false)

/** The inline player of the videos tab, or the full-screen player. */
enum class ScreenMode { NORMAL, FULLSCREEN }

/**
 * Which setting a settings row or showSettingOptions() refers to.
 */
enum class SettingType { IMAGE_QUALITY, SUBTITLES }

/** The playback speeds in the order the speed button cycles through them. */
enum class PlaybackSpeed(val value: Float) { SLOW(0.75f), NORMAL(1f), FAST(1.25f), FASTER(1.5f), FASTEST(2f) }

/** A setting in the settings list, with the choice that applies. */
data class SettingItem(val settingType: SettingType, @DrawableRes val settingAssetId: Int, val settingName: TitleText, val activeSettingName: TitleText)

/** The choices of one setting. */
data class SettingsSheet(val sheetTitle: TitleText, @DrawableRes val settingAssetId: Int, val choices: List<SettingChoice>)

/**
 * activated marks the choice that currently applies.
 */
data class SettingChoice(val id: String, val name: TitleText, val activated: Boolean)

data class CurrentVideo(val id: String, val thumbnailUrl: String, val title: TitleText)

/** What the player's controls do. */
interface VideoPlayerActions {
    fun hideSettings()
    fun showSettings()
    fun onProgressValueChanged(value: Float)
    fun onFastForward()
    fun onTrackSelected(id: String)
    fun onRewind()
    fun showSettingOptions(settingType: SettingType)
    fun onPlayPauseToggle()
    fun onFullscreenToggle(context: android.content.Context)
    fun cyclePlaybackSpeed()
    fun toggleControls()
}
