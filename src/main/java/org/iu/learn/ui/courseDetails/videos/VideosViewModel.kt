/*
 * Builds the UI state for a course's video screen: it groups the playlist state holder's media
 * items into sorted playlist sections, marks each video as playing or not and gives its download
 * state, and publishes the result as LiveData. Three coroutines start at construction and keep
 * that state current. One reacts to the saved playlist selection for the course, one follows the
 * player's current media id, and one follows download start and finish events. Screen callbacks
 * become MediaCommands pushed onto the shared command queue. An uncaught failure in any of these
 * coroutines marks the UI as failed and no longer loading.
 */
package org.iu.learn.ui.courseDetails.videos

import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import domain.CourseCode
import eo.PlaylistSelection
import video.VideoQuality
import usecase.SettingsUseCase
import usecase.UseCases
import media.MediaItem
import ip.MediaResponse
import media.MediaCommand
import media.MediaPlayerState
import media.MediaPlaylist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import po.CoursePlaylist
import po.VideoItem
import po.VideoPlaylistEdit
import po.VideoRepository
import po.VideosCallbacks
import po.VideosUiState
import po.VideoState
import playlist.VideoPlaylistStateHolder
import common.CommandQueue
import common.ValueHolder
import common.ExceptionHandlerProvider
import common.TitleText
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import com.sydero.R

@HiltViewModel
@JvmSuppressWildcards
class VideosViewModel @Inject constructor(
        private val repository: VideoRepository,
        private val mediaPlayerStateSharedFlow: SharedFlow<MediaPlayerState>,
        private val mediaCommandQueue: CommandQueue<MediaCommand>,
        private val mediaResponseSharedFlow: SharedFlow<MediaResponse>,
        private val videoPlaylistStateHolder: VideoPlaylistStateHolder,
        useCases: UseCases,
        savedStateHandle: SavedStateHandle,
        exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel(), VideosCallbacks {
    private val settingsUseCase: SettingsUseCase = useCases.settingsUseCase
    /**
     * Runs for any uncaught exception in a coroutine started through launchSafely; the coroutine
     * that threw ends, so its flow is no longer collected.
     */
    private val exceptionHandler = exceptionHandlerProvider.create { _, _ ->
        updateUiState(isFailure = true, isLoading = false)
    }
    /**
     * Latest selection emitted by settings for this course, handed to createPlaylist; null until
     * the first emission.
     */
    private var playlistSelection: PlaylistSelection? = null
    /**
     * Video ids with a DownloadStarted response and no DownloadFinished yet, keyed by videoId;
     * buildPlaylists reads it to mark DOWNLOAD_IN_PROGRESS.
     */
    private val activeDownloads = HashSet<String>()
    /**
     * The playlist that buildPlaylists moves to the front; set by each settings emission and by
     * selectPlaylist.
     */
    private var selectedPlaylistId: String? = null
    private val uiStateData = MutableLiveData(VideosUiState())
    val uiState: LiveData<VideosUiState> = uiStateData
    private var isInitialised = false

    /**
     * Last non-null media id reported by the player; it flags the playing VideoItem and is
     * compared in onPlaylistChanged and onMediaSelected.
     */
    private var currentMediaId: String? = null
    private var currentPlaylistHandle: MediaPlaylist? = null

    /**
     * Null when the saved state has no "courseCode"; the first init coroutine then reports failure
     * without loading anything.
     */
    private val courseCode = savedStateHandle.get<String>("courseCode")?.let { CourseCode(it) }

    init {
        launchSafely {
            courseCode?.let { courseCode ->
                updateUiState(isLoading = true)

                // Collection does not end on its own, so every later selection change rebuilds the
                // playlist through launchDownload(false).
                settingsUseCase.observePlaylistSelection(courseCode).collect { selection ->
                    this@VideosViewModel.playlistSelection = selection
                    this@VideosViewModel.selectedPlaylistId = selection.playlistId
                    launchDownload(false)
                }
            } ?: updateUiState(isFailure = true)
        }

        launchSafely {
            // Null ids are dropped, so currentMediaId keeps the last real id, and a rebuild
            // happens only when the id actually changes.
            mediaPlayerStateSharedFlow
                    .map { playerState -> playerState.mediaId }
                    .filterNotNull()
                    .distinctUntilChanged { previous, current -> previous == current }
                    .collect { mediaId ->
                        currentMediaId = mediaId
                        updateUiState(playlists = buildPlaylists())
                    }
        }

        launchSafely {
            observeMediaResponses()
        }
    }

    private suspend fun observeMediaResponses() {
        // Every response triggers a rebuild, including those that leave activeDownloads unchanged.
        mediaResponseSharedFlow.collect { mediaResponseEvent ->
            when (mediaResponseEvent) {
                is MediaResponse.DownloadStarted -> activeDownloads.add(mediaResponseEvent.id)
                is MediaResponse.DownloadFinished -> activeDownloads.remove(mediaResponseEvent.id)
                else -> {}
            }
            updateUiState(playlists = buildPlaylists())
        }
    }

    private fun launchSafely(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(exceptionHandler) { block() }
    }

    /**
     * Update the UI state; arguments left null keep their current value.
     */
    fun updateUiState(
            isEditing: Boolean? = null,
            isFailure: Boolean? = null,
            isLoading: Boolean? = null,
            isExpanded: Boolean? = null,
            playlists: List<CoursePlaylist>? = null,
            playlistWrapper: ValueHolder<VideoPlaylistEdit?>? = null
    ) {
        // The update is dropped if the LiveData value is null. playlistWrapper separates "leave as
        // is" (no wrapper) from "clear" (a wrapper holding null), which a plain nullable argument
        // could not express.
        uiStateData.value?.let { uiState ->
            uiStateData.value = VideosUiState(
                    isEditing = isEditing ?: uiState.isEditing,
                    isFailure = isFailure ?: uiState.isFailure,
                    isLoading = isLoading ?: uiState.isLoading,
                    isExpanded = isExpanded ?: uiState.isExpanded,
                    playlists = playlists ?: uiState.playlists,
                    playlistDetails = if (playlistWrapper != null) playlistWrapper.value else uiState.playlistDetails
            )
        }
    }

    override fun selectPlaylist(playlistId: String) {
        selectedPlaylistId = playlistId
        // Saving the selection likely makes the settings flow emit again, which rebuilds the
        // playlist through launchDownload(false).
        courseCode?.let { settingsUseCase.selectPlaylist(it, playlistId) }

        updateUiState(isExpanded = true, playlists = buildPlaylists())
    }

    override fun onPlaylistChanged() {
        // Stops playback only when the holder's current playlist id equals the media id now
        // playing.
        if (videoPlaylistStateHolder.current?.id == currentMediaId) {
            mediaCommandQueue.push(MediaCommand.Stop)
        }
    }

    fun buildPlaylists(): MutableList<CoursePlaylist>? {
        val items = videoPlaylistStateHolder.mediaItemList
        val currentId = currentMediaId
        val playlistId = selectedPlaylistId

        // Null rather than an empty list; launchDownload treats both as a failure.
        if (items.isEmpty()) {
            return null
        }

        // Sections come out in ascending natural order of their section key, and videos within a
        // section are ordered by position.
        val playlists = items.groupBy { it.section }.toSortedMap().mapNotNull { entry ->
            val count = TitleText(R.string.courseDetails_videos_count, arrayOf<Any>(entry.value.size))
            var totalDuration = 0L
            var sectionId: String? = null
            var sectionTitle: TitleText? = null
            var thumbnailUrl: String? = null

            val videos = entry.value.sortedBy { it.position }.map { item ->
                // The section takes its id, title and thumbnail from its first matching video
                if (thumbnailUrl == null && item.thumbnailUrl.isNotEmpty()) {
                    thumbnailUrl = item.thumbnailUrl
                }
                // sectionId is rechecked for each video, so it takes the first non-null playlistId
                // in the section; the title always comes from the first video.
                if (sectionTitle == null) {
                    sectionTitle = TitleText(text = item.playlistTitle)
                }
                if (sectionId == null) {
                    sectionId = item.playlistId
                }
                totalDuration += item.durationMs

                val downloadStatus = when {
                    // A video with any downloaded bytes reads as DOWNLOADED even if its id is
                    // still in activeDownloads.
                    item.downloadedSize > 0L -> VideoState.DOWNLOADED
                    activeDownloads.contains(item.videoId) -> VideoState.DOWNLOAD_IN_PROGRESS
                    else -> VideoState.NOT_DOWNLOADED
                }

                VideoItem(
                        item.id,
                        item.id == currentId,
                        TitleText(text = item.title),
                        item.thumbnailUrl,
                        TitleText(text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(item.durationMs))),
                        downloadStatus
                )
            }

            val id = sectionId
            val title = sectionTitle
            // A section is dropped when none of its videos supplied an id.
            if (id != null && title != null) {
                CoursePlaylist(
                        id,
                        title,
                        count,
                        TitleText(text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(totalDuration))),
                        thumbnailUrl,
                        videos
                )
            } else {
                null
            }
        }.toMutableList()

        // The selected playlist is shown first
        val position = playlists.indexOfFirst { item -> item.id == playlistId }
        // indexOfFirst gives -1 when the selected id is absent, which leaves the order unchanged;
        // e.g. [A, B, C] with C selected becomes [C, A, B].
        if (position in 0 until playlists.size) {
            playlists.add(0, playlists.removeAt(position))
        }
        return playlists
    }

    fun launchDownload(isDownloadRequest: Boolean) {
        // A new playlist is created from the current selection on every call, replacing the stored
        // handle.
        videoPlaylistStateHolder.createPlaylist(playlistSelection).apply {
            currentPlaylistHandle = this

            // Without an explicit request, the player is sent the new playlist only if one is
            // already loaded, so switching selection does not start loading by itself.
            if (isDownloadRequest || videoPlaylistStateHolder.isPlaylistLoaded) {
                mediaCommandQueue.push(MediaCommand.LoadPlaylist(this, playWhenReady = false))
            }
        }

        // Loading is cleared either way, and failure is set when no sections could be built.
        buildPlaylists().also { playlists ->
            updateUiState(
                    isFailure = playlists.isNullOrEmpty(),
                    isLoading = false,
                    playlists = playlists
            )
        }
    }

    override fun onMediaStateChanged(mediaId: String, videoState: VideoState) {
        // Only the HIGH quality URL is used; if the item or that URL is missing, the command still
        // goes out with an empty list.
        val downloadRequest = videoPlaylistStateHolder.mediaItemsMap[mediaId]?.let { item ->
            item.urls[VideoQuality.HIGH]?.let { url ->
                MediaItem(item.title, item.videoId, url)
            }
        }
        val requests = listOfNotNull(downloadRequest)

        // Each state maps to the action that leaves it: not downloaded enqueues, in progress
        // cancels, downloaded deletes.
        mediaCommandQueue.push(
                when (videoState) {
                    VideoState.NOT_DOWNLOADED -> MediaCommand.Enqueue(requests)
                    VideoState.DOWNLOAD_IN_PROGRESS -> MediaCommand.CancelDownload(requests)
                    VideoState.DOWNLOADED -> MediaCommand.DeleteDownload(requests)
                }
        )
    }

    override fun onEditRequested() {
        // Does nothing while no playlist details are shown; otherwise it flips their isExpanded
        // flag.
        uiStateData.value?.let { uiState ->
            uiState.playlistDetails?.let { currentPlaylist ->
                val wrapper = ValueHolder<VideoPlaylistEdit?>(
                        currentPlaylist.copy(isExpanded = !currentPlaylist.isExpanded)
                )

                updateUiState(playlistWrapper = wrapper)
            }
        }
    }

    override fun onMediaSelected(mediaId: String) {
        // With a playlist loaded, playback restarts at the index of the chosen media, which is -1
        // if that id is not in the playlist.
        val command = if (videoPlaylistStateHolder.isPlaylistLoaded) {
            val playlist = videoPlaylistStateHolder.playlist
            MediaCommand.LoadPlaylist(
                    playlist,
                    playlist.mediaSources.indexOfFirst { it.id == mediaId },
                    playWhenReady = true
            )
        } else if (currentMediaId == mediaId) {
            // Choosing the video that is already current sends no command.
            null
        } else {
            MediaCommand.PlayMedia(mediaId, null)
        }

        command?.let {
            mediaCommandQueue.push(it)
        }
    }

    override fun onToggleExpanded() {
        val uiState = uiStateData.value
        // A null state counts as collapsed, so the toggle then expands.
        updateUiState(isExpanded = !(uiState != null && uiState.isExpanded))
    }
}
