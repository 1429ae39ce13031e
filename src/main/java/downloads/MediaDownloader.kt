package downloads

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import dagger.hilt.android.qualifiers.ApplicationContext
import ip.MediaResponse
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import org.iu.learn.data.local.LocalDatabase

/**
 * Downloads media over HTTP into the media cache that cached playback reads from, reports each
 * download's start and end as media responses, and keeps the size of a downloaded video in the
 * video table (0 once removed).
 */
@Singleton
class MediaDownloader @Inject constructor(
    @ApplicationContext context: Context,
    databaseProvider: DatabaseProvider,
    cache: Cache,
    private val responses: MutableSharedFlow<MediaResponse>,
    private val database: LocalDatabase,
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
                val id = download.request.id
                when (download.state) {
                    Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_RESTARTING ->
                        responses.tryEmit(MediaResponse.DownloadStarted(id))
                    // The size is stored before the end is reported, so that the video shows as downloaded.
                    Download.STATE_COMPLETED -> finish(id, download.bytesDownloaded)
                    Download.STATE_FAILED, Download.STATE_STOPPED -> responses.tryEmit(MediaResponse.DownloadFinished(id))
                }
            }

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                finish(download.request.id, 0L)
            }
        })
    }

    private fun finish(id: String, size: Long) {
        database.queryExecutor.execute {
            database.resourceDao().setVideoSize(id, size)
            responses.tryEmit(MediaResponse.DownloadFinished(id))
        }
    }
}
