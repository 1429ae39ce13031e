package downloads

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

/** Downloads media over HTTP into the media cache that cached playback reads from. */
@Singleton
class MediaDownloader @Inject constructor(
    @ApplicationContext context: Context,
    databaseProvider: DatabaseProvider,
    cache: Cache,
) {
    val downloadManager = DownloadManager(
        context,
        databaseProvider,
        cache,
        DefaultHttpDataSource.Factory(),
        // Segments of one download are fetched two at a time.
        Executors.newFixedThreadPool(2),
    )
}
