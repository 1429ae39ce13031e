/*
 * Finds a downloaded book's page on disk and prepares the bridge to open it. The bridge then opens
 * the book once the page reports ContentReady.
 */
package readerapi

import dao.BookDao
import java.io.File
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.MicroAppId
import model.SourceId
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData
import readerui.ReaderWebContent

/** Finds a downloaded book's page and prepares the bridge to open it. */
class ContentLoader(private val bridge: BookApiAdapter, private val bookDao: BookDao) {
    /**
     * The page in the first of [allowedUrls], a book's download folder, or null when the folder
     * holds no page. The bridge opens the book with [settings] once the page reports it is ready.
     */
    suspend fun load(
        scope: CoroutineScope,
        id: MicroAppId,
        forceReload: Boolean,
        settings: ReaderApiData.ChangeSettings,
        allowedUrls: Set<String>,
    ): ReaderWebContent? = withContext(Dispatchers.IO) {
        // The first allowed URL must be a file URI, because File(URI) throws for any other scheme.
        val folder = allowedUrls.firstOrNull()?.let { File(URI(it)) } ?: return@withContext null
        // The first regular file listed; a missing or unreadable folder makes listFiles null, so
        // the result is null.
        val page = folder.listFiles()?.firstOrNull { it.isFile } ?: return@withContext null
        // The folder's name is used as the book's content id.
        val sourceId = bookDao.bookByContentId(folder.name)?.sourceId ?: return@withContext null
        // Only stores the book; the page receives it after ContentReady.
        bridge.open(SourceId(sourceId), folder, settings)
        // No extra headers are sent with the page.
        ReaderWebContent(page.toURI().toString(), emptyMap())
    }
}
