/*
 * Fetches a course's video playlists with the user's token and stores them as one row per video,
 * replacing the course's earlier rows in a single transaction. Each new row takes the download
 * fields of the old row with the same playlist and video ids, so downloads still listed in the
 * same playlist are kept. Readers observe the rows as a flow, or ask once whether any exist.
 */
package po

import androidx.room.withTransaction
import domain.CourseCode
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import network.BackendApi
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.CourseVideoLocalData
import usecase.UserProfileUseCase

/** A course's video playlists: fetched from the backend, kept in course_video_local_data with the sizes of downloaded videos. */
class VideoRepository @Inject constructor(
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    private val database: LocalDatabase,
) {
    private val resourceDao = database.resourceDao()

    /** The course's stored videos in playlist order, again whenever they change. */
    fun videos(code: CourseCode): Flow<List<CourseVideoLocalData>> = resourceDao.observeVideos(code.value)

    /**
     * A one-off read on the IO dispatcher; no stored rows for the course gives false.
     */
    suspend fun hasVideos(code: CourseCode): Boolean = withContext(Dispatchers.IO) { resourceDao.videos(code.value).isNotEmpty() }

    /**
     * Replaces the course's videos with the backend's playlists; a video keeps its download (files
     * and size) when it stays in the same playlist. Playlists and videos without an id are left out.
     */
    suspend fun refresh(code: CourseCode) {
        // Waits for the first user the flow emits and sends that user's token as an HTTP bearer
        // credential.
        val token = userProfileUseCase.observeUser().first().token
        // A failing request throws here, before the database is touched.
        val data = api.courseVideos("Bearer $token", code.value)
        // Reading the old rows, deleting them and inserting the new ones share one transaction, so
        // a failure part way leaves the old rows in place.
        database.withTransaction {
            // A video moved to another playlist finds no match and starts without download data.
            val stored = resourceDao.videos(code.value).associateBy { it.playlistKalturaId to it.videoKalturaId }
            // Null playlists are removed before indexing, but playlists without an id still take
            // an index, so null, no-id and X give X playlistIndex 1.
            val videos = data.playlists.orEmpty().filterNotNull().flatMapIndexed { playlistIndex, playlist ->
                val playlistId = playlist.kalturaId ?: return@flatMapIndexed emptyList()
                val playlistVideos = playlist.videos.orEmpty()
                // Videos without an id are skipped after taking their index in the same way, so
                // videoIndex can have gaps.
                playlistVideos.mapIndexedNotNull { videoIndex, video ->
                    val videoId = video.kalturaId ?: return@mapIndexedNotNull null
                    val kept = stored[playlistId to videoId]
                    // The video count falls back to the full list size, which includes skipped
                    // videos; missing text becomes empty and a missing duration becomes 0.
                    CourseVideoLocalData(
                        courseCode = code.value,
                        artistName = "",
                        isIntroCastVideo = false,
                        playlistKalturaId = playlistId,
                        playlistName = playlist.name.orEmpty(),
                        playlistVideoCount = playlist.videoCount ?: playlistVideos.size,
                        playlistIndex = playlistIndex,
                        videoKalturaId = videoId,
                        videoName = video.name.orEmpty(),
                        videoDescription = video.description,
                        videoDurationInMilliseconds = video.durationMs ?: 0L,
                        videoSplashImageUrl = video.splashImageUrl.orEmpty(),
                        videoSplashImageFile = kept?.videoSplashImageFile,
                        videoSplashImageFileSpaceInBytes = kept?.videoSplashImageFileSpaceInBytes ?: 0L,
                        videoThumbnailUrl = video.thumbnailUrl.orEmpty(),
                        videoThumbnailFile = kept?.videoThumbnailFile,
                        videoThumbnailFileSpaceInBytes = kept?.videoThumbnailFileSpaceInBytes ?: 0L,
                        videoType = video.type.orEmpty(),
                        videoDataUrl = video.dataUrl.orEmpty(),
                        videoIndex = videoIndex,
                        videoSpaceInBytes = kept?.videoSpaceInBytes ?: 0L,
                    )
                }
            }
            // Every row of the course goes, so only the videos the backend still lists come back.
            resourceDao.deleteVideos(code.value)
            resourceDao.insertVideos(videos)
        }
    }
}
