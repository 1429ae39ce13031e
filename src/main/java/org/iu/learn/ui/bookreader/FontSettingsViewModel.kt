/*
 * Keeps the reader's font settings: at start it reads the stored size, font family and
 * bionic-reading flag once into private fields, then each update changes a field and rebuilds the
 * screen state from all three. Until the stored settings arrive, the fields hold the defaults.
 * Family and bionic changes are saved right away. Size changes are also tracked, and their save
 * waits so that only the last size of a quick series is written.
 */
package org.iu.learn.ui.bookreader

import analytics.AnalyticsTracker
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.ExceptionHandlerProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import domain.FontFamily
import domain.FontSettings.BionicReading
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import presentation.FontSettingsMapper
import presentation.FontSettingsState
import analytics.AnalyticsEvent
import tracking.IUTracking
import usecase.DownloadsUseCase
import usecase.ReaderUseCases

@HiltViewModel class FontSettingsViewModel @Inject constructor(
    private val fontSettingsMapper: FontSettingsMapper,
    private val analyticsTracker: AnalyticsTracker,
    useCases: ReaderUseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel() {
    private val downloadsUseCase: DownloadsUseCase = useCases.downloads

    private val mutableState = MutableLiveData(FontSettingsState())
    val state: LiveData<FontSettingsState> = mutableState
    private val exceptionHandler: CoroutineExceptionHandler = exceptionHandlerProvider.create(null)

    private var updateJob: Job? = null

    /**
     * Size in percent: 100 is shown as "100 %" and 150 is tracked as 150 / 100F = 1.5 before
     * formatting.
     */
    private var fontSize = 100
    private var fontFamily = FontFamily.DEFAULT
    private var bionicReading = BionicReading(false, null)

    private var trackingProperties: Map<String, String> = emptyMap()

    init {
        viewModelScope.launch(exceptionHandler) {
            // Only the first emission is taken, so later changes in the store never overwrite
            // these fields; after this they are the only source the state is built from.
            downloadsUseCase.repository.observeSettings().first().also {
                fontSize = it.fontSize
                fontFamily = it.fontFamily
                bionicReading = it.bionicReading
                publishState()
            }
        }
    }


    fun updateFontSize(size: Int) {
        // Repeating the current size returns at once, so it neither sends an event nor restarts
        // the pending save.
        if (size != fontSize) {
            fontSize = size
            analyticsTracker.track(
                AnalyticsEvent(
                    4, 9, listOf("fontsize"),
                    trackingProperties.toMutableMap().apply {
                        put(
                            "fontsize",
                            IUTracking.decimalNumber.value.format(fontSize / 100F)
                        )
                    }
                )
            )

            publishState()
            // Cancelling the pending job restarts the wait: if 110, 120 and 130 arrive less than
            // 300 ms apart, only 130 is saved, 300 ms after the last call.
            updateJob?.cancel()
            updateJob = viewModelScope.launch(exceptionHandler) {
                // Wait for further size changes before saving the latest one
                delay(interval)
                // fontSize is read when the delay ends, so the save writes the newest value, not
                // the one that started this job.
                downloadsUseCase.repository.saveFontSize(fontSize)
                publishState()
            }
        }
    }

    /** Switches between OpenDyslexic and the book's own font, and saves the choice. */
    fun updateOpenDyslexic(enabled: Boolean) {
        fontFamily = if (enabled) FontFamily.OPEN_DYSLEXIC else FontFamily.DEFAULT
        publishState()
        viewModelScope.launch(exceptionHandler) { downloadsUseCase.repository.saveFontFamily(fontFamily) }
    }

    /** Turns bionic reading on or off, and saves the choice. */
    fun updateBionicReading(enabled: Boolean) {
        // copy keeps the other fields of the stored BionicReading and changes only the flag.
        bionicReading = bionicReading.copy(enabled = enabled)
        publishState()
        viewModelScope.launch(exceptionHandler) { downloadsUseCase.repository.saveBionicReading(enabled) }
    }

    /**
     * LiveData value must be set on the main thread; the viewModelScope coroutines that call this
     * run there.
     */
    private fun publishState() {
        mutableState.value = FontSettingsState(
            fontSize = "$fontSize %",
            openDyslexic = (fontFamily == FontFamily.OPEN_DYSLEXIC),
            bionicReading = bionicReading.enabled
        )
    }

    companion object {
        /**
         * Milliseconds passed to delay before a size is saved.
         */
        private const val interval = 300L
    }
}
