/*
 * Combines a course's videos from VideoRepository with the playlist the user last chose for it.
 * Choices are kept in a private SharedPreferences file keyed by course code and mirrored in a
 * StateFlow map. Selecting writes both, so open selection flows re-emit at once.
 */
package usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import domain.CourseCode
import eo.PlaylistSelection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import po.VideoRepository

/** The user's choices on this device that screens keep: the playlist chosen per course. */
@Singleton
class SettingsUseCase @Inject constructor(
    @ApplicationContext context: Context,
    private val videoRepository: VideoRepository,
) {
    private val preferences = context.getSharedPreferences("playlist_selection", Context.MODE_PRIVATE)
    /**
     * Loaded once at construction; stored values that are not strings are ignored.
     */
    private val playlistIds = MutableStateFlow(preferences.all.mapNotNull { (code, id) -> (id as? String)?.let { code to it } }.toMap())

    /**
     * The course's videos with the playlist chosen last, again whenever either changes. The videos
     * are fetched first; when that fails the stored ones are used, and without any the flow fails.
     */
    fun observePlaylistSelection(code: CourseCode): Flow<PlaylistSelection> = flow {
        // The refresh runs once per collection, before anything is emitted.
        try {
            videoRepository.refresh(code)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed refresh is tolerated only when stored videos exist for the course.
            if (!videoRepository.hasVideos(code)) throw e
        }
        emitAll(
            combine(videoRepository.videos(code), playlistIds.map { it[code.value] }) { videos, playlistId ->
                PlaylistSelection(playlistId, videos)
            }
        )
    }

    /** Remembers [playlistId] as the course's chosen playlist. */
    fun selectPlaylist(code: CourseCode, playlistId: String) {
        // apply writes to disk asynchronously, so the flow update below is what makes the choice
        // visible right away.
        preferences.edit().putString(code.value, playlistId).apply()
        playlistIds.update { it + (code.value to playlistId) }
    }
}
