/*
 * Plays a course's audio cycles through the shared media service, reaching it only through the
 * MediaCommand queue. Start-up waits for the cycles, reads the user's stored positions, builds one
 * MediaSource per cycle that resumes where the user stopped, and pushes a single LoadPlaylist. The
 * same coroutine then follows the player state to record positions. The positions map is shared by
 * that collector and the click handlers, so clicking a cycle resumes from its latest known spot.
 */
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
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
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
    /**
     * Without a course code, cycles stays empty, so the init coroutine keeps waiting and loads
     * nothing.
     */
    private val courseCode: String? = savedStateHandle["listenCourseCode"]
    private val cycleId: String? = savedStateHandle["cycleId"]
    private val listenUseCase = useCases.listen
    private val userProfileUseCase = useCases.userProfileUseCase

    /** Where the user stopped in each cycle (ms), by cycle id: from user_audio, then as the player moves on. */
    private val positions = mutableMapOf<String, Long>()

    /** The course's cycles, in the book's order. */
    val cycles: StateFlow<List<BookLocalData.Audio.Cycle>> =
        (courseCode?.let { useCases.learn.learnItems(CourseId(it)) } ?: emptyFlow())
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** What the player is doing, with the cycle it is on. */
    val player: StateFlow<MediaPlayerState?> = playerState.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch {
            // Waits past the empty initial value, so the playlist is built from the real cycles.
            val cycles = cycles.first { it.isNotEmpty() }
            // Only the first user value is used. Positions are read and saved for that user from
            // then on.
            val userId = userProfileUseCase.observeUser().first().id
            val course = CourseId(courseCode.orEmpty())
            val stored = listenUseCase.positions(userId, course)
            // Stored positions are in seconds: 95 s becomes 95000 ms.
            stored.forEach { (id, audio) -> positions[id] = audio.lastPlaybackInSeconds * 1000 }
            val artwork = artworkUri(listenUseCase.coverPath(course)).toString()
            // Durations are seconds in the book data and ms in MediaSource, so 600 s gives 600000
            // ms.
            val sources = cycles.map { cycle ->
                MediaSource(
                    isVideo = false,
                    url = cycle.url,
                    localPath = cycle.downloadPath,
                    id = cycle.cycleId,
                    title = cycle.title,
                    subtitle = courseCode.orEmpty(),
                    artist = courseCode.orEmpty(),
                    artworkUrl = artwork,
                    durationMs = cycle.duration * 1000,
                    startPositionMs = positions[cycle.cycleId] ?: 0L,
                )
            }
            // The cycle the learn tab opened, else the one last played.
            val startIndex = sources.indexOfFirst { it.id == cycleId }
                .takeIf { it >= 0 } ?: sources.indexOfFirst { stored[it.id]?.isLastPlayingCycle == true }.coerceAtLeast(0)
            // Starts playing at once. If cycleId isn't in the list and no stored cycle is marked
            // last playing, both lookups give -1, and the start is coerced to 0, the first cycle.
            mediaCommandQueue.push(MediaCommand.LoadPlaylist(MediaPlaylist(false, courseCode.orEmpty(), sources), startIndex, playWhenReady = true))
            // Keeps where the player stands in this course's cycles, once a second at most.
            player.filterNotNull()
                .filter { state -> cycles.any { it.cycleId == state.mediaId } }
                .distinctUntilChanged { old, new -> old.mediaId == new.mediaId && old.positionMs / 1000 == new.positionMs / 1000 }
                .collect { state ->
                    val mediaId = state.mediaId ?: return@collect
                    // The filter skips media that isn't this course's. distinctUntilChanged
                    // compares whole seconds, so 12340 ms and 12980 ms count as one, and only the
                    // first is kept and saved. The map is updated before saving, so onCycleClicked
                    // sees the new position at once.
                    positions[mediaId] = state.positionMs
                    listenUseCase.savePosition(userId, course, mediaId, state.positionMs)
                }
        }
    }

    /**
     * Decided on the last known player state. With no state yet, Play is sent.
     */
    fun onPlayPause() = mediaCommandQueue.push(if (player.value?.isPlaying == true) MediaCommand.Pause else MediaCommand.Play)

    /** Plays the cycle [cycleId] from where the user stopped in it. */
    fun onCycleClicked(cycleId: String) = mediaCommandQueue.push(MediaCommand.PlayMedia(cycleId, positions[cycleId] ?: 0L))

    /** Moves to the cycle [offset] places from the one playing, when there is one. */
    fun onSkip(offset: Int) {
        val list = cycles.value
        // With nothing of this course playing, the index is -1, so onSkip(1) plays the first cycle
        // and onSkip(-1) does nothing.
        val index = list.indexOfFirst { it.cycleId == player.value?.mediaId }
        list.getOrNull(index + offset)?.let { onCycleClicked(it.cycleId) }
    }

    /** Moves [deltaMs] within the cycle playing. */
    fun onSeekBy(deltaMs: Long) {
        val state = player.value ?: return
        val mediaId = state.mediaId ?: return
        // Clamped at 0, so seeking by -15000 from 4000 ms restarts the cycle at 0.
        mediaCommandQueue.push(MediaCommand.PlayMedia(mediaId, (state.positionMs + deltaMs).coerceAtLeast(0L)))
    }
}
