package org.iu.learn.ui.listen

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.CommandQueue
import dagger.hilt.android.lifecycle.HiltViewModel
import domain.CourseId
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import media.MediaCommand
import media.MediaPlayerState
import media.MediaPlaylist
import media.MediaSource
import org.iu.learn.data.local.model.BookLocalData
import usecase.UseCases

/** The audio cycles of a course's book, played through the media service from the cycle the learn tab opened. */
@HiltViewModel
class ListenViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    useCases: UseCases,
    private val mediaCommandQueue: CommandQueue<MediaCommand>,
    playerState: SharedFlow<MediaPlayerState>,
) : ViewModel() {
    private val courseCode: String? = savedStateHandle["listenCourseCode"]
    private val cycleId: String? = savedStateHandle["cycleId"]

    /** The course's cycles, in the book's order. */
    val cycles: StateFlow<List<BookLocalData.Audio.Cycle>> =
        (courseCode?.let { useCases.learn.learnItems(CourseId(it)) } ?: emptyFlow())
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** What the player is doing, with the cycle it is on. */
    val player: StateFlow<MediaPlayerState?> = playerState.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch {
            val cycles = cycles.first { it.isNotEmpty() }
            val sources = cycles.map { cycle ->
                MediaSource(
                    isVideo = false,
                    url = cycle.url,
                    localPath = cycle.downloadPath,
                    id = cycle.cycleId,
                    title = cycle.title,
                    subtitle = courseCode.orEmpty(),
                    artist = courseCode.orEmpty(),
                    artworkUrl = "",
                    durationMs = cycle.duration * 1000,
                    startPositionMs = 0L,
                )
            }
            val startIndex = sources.indexOfFirst { it.id == cycleId }.coerceAtLeast(0)
            mediaCommandQueue.push(MediaCommand.LoadPlaylist(MediaPlaylist(false, courseCode.orEmpty(), sources), startIndex, playWhenReady = true))
        }
    }

    fun onPlayPause() = mediaCommandQueue.push(if (player.value?.isPlaying == true) MediaCommand.Pause else MediaCommand.Play)

    fun onCycleClicked(cycleId: String) = mediaCommandQueue.push(MediaCommand.PlayMedia(cycleId, 0L))

    /** Moves to the cycle [offset] places from the one playing, when there is one. */
    fun onSkip(offset: Int) {
        val list = cycles.value
        val index = list.indexOfFirst { it.cycleId == player.value?.mediaId }
        list.getOrNull(index + offset)?.let { onCycleClicked(it.cycleId) }
    }

    /** Moves [deltaMs] within the cycle playing. */
    fun onSeekBy(deltaMs: Long) {
        val state = player.value ?: return
        val mediaId = state.mediaId ?: return
        mediaCommandQueue.push(MediaCommand.PlayMedia(mediaId, (state.positionMs + deltaMs).coerceAtLeast(0L)))
    }
}
