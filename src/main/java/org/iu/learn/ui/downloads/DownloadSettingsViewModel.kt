/*
 * Shows the download settings screen as one audio-download switch that mirrors the stored user
 * setting. On creation the ViewModel collects the repository's settings flow, which is filtered to
 * audioEnabled changes. AudioSettingCollector turns each value into the switch and publishes it
 * through mutableUiState, which callers read as uiState. onSwitchChanged writes the new value back
 * to the same repository. The flow then emits again, and that new emission closes the loop back to
 * the screen.
 */
package org.iu.learn.ui.downloads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydero.R
import core.DispatcherProvider
import common.ExceptionHandlerProvider
import common.TitleText
import downloadsettings.DownloadSettingsViewData
import downloadsettings.DownloadSettingsViewDataMapper
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch
import model.UserSettings
import navigation.Navigator
import settings.SettingsItem
import usecase.SettingsUseCase
import usecase.UseCases
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class DownloadSettingsViewModel @Inject constructor(
    private val navigation: Navigator,
    private val dispatcher: DispatcherProvider,
    private val downloadSettingsViewDataMapper: DownloadSettingsViewDataMapper,
    exceptionHandlerProvider: ExceptionHandlerProvider,
    useCases: UseCases,
) : ViewModel() {

    private val downloadsRepository = useCases.downloadsUseCase.repository
    /**
     * Starts with no items and the flag true; the first settings emission replaces this with one
     * switch and the flag false.
     */
    private val mutableUiState = MutableLiveData(DownloadSettingsViewData(emptyList(), true))
    val uiState: LiveData<DownloadSettingsViewData> = mutableUiState
    private val exceptionHandler = exceptionHandlerProvider.create(null)

    init {
        // Collection lasts as long as viewModelScope does, so it stops when the ViewModel is
        // cleared.
        viewModelScope.launch(exceptionHandler) {
            downloadsRepository.observeSettings()
                // Only react when the audio download preference changes.
                .distinctUntilChangedBy { it.audioEnabled }
                .collect(AudioSettingCollector(this@DownloadSettingsViewModel))
        }
    }

    /** Stores a switch's new value; the settings flow then redraws the switch. */
    fun onSwitchChanged(key: String, checked: Boolean) {
        // Any other key is ignored, so this key must match the one AudioSettingCollector builds
        // exactly.
        if (key == "org.iu.learn.ui.downloads.automatic_audio_downloads") downloadsRepository.saveAudioEnabled(checked)
    }

    /**
     * Holds the ViewModel so it can write the private mutableUiState; collect calls emit once per
     * distinct audioEnabled value.
     */
    class AudioSettingCollector(
        private val model: DownloadSettingsViewModel,
    ) : FlowCollector<UserSettings> {
        override suspend fun emit(value: UserSettings) {
            val audioEnabled: Boolean = value.audioEnabled
            val content: List<SettingsItem.Switch> = listOf(
                SettingsItem.Switch(
                    key = "org.iu.learn.ui.downloads.automatic_audio_downloads",
                    title = TitleText(R.string.settings_audio_downloads_title),
                    subtitle = TitleText(R.string.settings_audio_downloads_description),
                    checked = audioEnabled,
                ),
            )
            // Example: audioEnabled true gives one switch checked true and the flag false; a later
            // emission with the same audioEnabled never reaches here.
            model.mutableUiState.value = DownloadSettingsViewData(content, false)
        }
    }
}
