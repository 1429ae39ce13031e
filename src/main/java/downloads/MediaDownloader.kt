/*
 * Owns the ExoPlayer DownloadManager and turns its download changes into MediaResponse events on a
 * shared flow. The finishing work runs on the Room database's query executor: storing the size,
 * copying audio out of the cache and reporting the end. As a singleton, it keeps one
 * DownloadManager and one listener for the app.
 */
package downloads

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import dagger.hilt.android.qualifiers.ApplicationContext
import ip.MediaResponse
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import org.iu.learn.data.local.LocalDatabase
import usecase.DownloadStore

/**
 * Downloads media over HTTP into the media cache that cached playback reads from, reports each
 * download's start and end as media responses, and keeps the size of a downloaded video in the
 * video table (0 once removed). A downloaded audio cycle is copied out of the cache to
 * files/audio/<cycle id>, which its book keeps, and then leaves the cache.
 */
@Singleton
class MediaDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    databaseProvider: DatabaseProvider,
    private val cache: Cache,
    private val responses: MutableSharedFlow<MediaResponse>,
    private val database: LocalDatabase,
    private val downloadStore: DownloadStore,
) {
    val downloadManager = DownloadManager(
        context,
        databaseProvider,
        cache,
        DefaultHttpDataSource.Factory(),
        // Segments of one download are fetched two at a time.
        Executors.newFixedThreadPool(2),
    )

    init {
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                // The callbacks cannot suspend, so events go out with tryEmit, which drops an
                // event when the flow has no room for it.
                val id = download.request.id
                when (download.state) {
                    // Queued, downloading and restarting all report started, so one download can
                    // report started several times.
                    Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_RESTARTING ->
                        responses.tryEmit(MediaResponse.DownloadStarted(id))
                    // The size is stored before the end is reported, so that the video shows as downloaded.
                    Download.STATE_COMPLETED -> finish(id, download.bytesDownloaded, download.request.uri)
                    // Failed and stopped downloads report finished without storing a size.
                    Download.STATE_FAILED, Download.STATE_STOPPED -> responses.tryEmit(MediaResponse.DownloadFinished(id))
                }
            }

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                // Passes no uri, so removal stores size 0, copies nothing and reports finished.
                finish(download.request.id, 0L)
            }
        })
    }

    /** [uri] is that of a completed download, whose audio cycle, if it is one, is stored. */
    private fun finish(id: String, size: Long, uri: Uri? = null) {
        // Database writes and the cache copy run on Room's query executor, off the callback
        // thread.
        database.queryExecutor.execute {
            database.resourceDao().setVideoSize(id, size)
            // Only a completed download whose id is an audio track in DownloadStore is copied; any
            // other media stays in the cache.
            if (uri != null && downloadStore.audioTrack(id) != null) {
                val file = File(context.filesDir, "audio/$id").apply { parentFile?.mkdirs() }
                // Reads the whole download through a cache-only data source (no upstream) and
                // writes it to the file.
                DataSourceInputStream(CacheDataSource(cache, null), DataSpec(uri)).use { input -> file.outputStream().use { input.copyTo(it) } }
                // Stores the copy's path and its length as measured after the copy.
                downloadStore.setAudioTrackDownload(id, file.path, file.length())
                // Posted to the main thread. The removal then reaches onDownloadRemoved, which
                // stores size 0 and reports finished a second time.
                Handler(Looper.getMainLooper()).post { downloadManager.removeDownload(id) }
            }
            // Reported only after any audio copy is stored, so listeners find the file in
            // DownloadStore.
            responses.tryEmit(MediaResponse.DownloadFinished(id))
        }
    }
}
