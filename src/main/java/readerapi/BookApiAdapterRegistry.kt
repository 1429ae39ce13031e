/*
 * Keeps one BookApiAdapter and one ContentLoader per registry. Both are created on first request
 * and cached, so the reader and its panels share a single bridge.
 */
package readerapi

import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import org.iu.learn.data.local.LocalDatabase

/** Holds the one bridge to the open book, shared by the reader and its panels. */
@Singleton
class BookApiAdapterRegistry @Inject constructor(
    private val moshi: Moshi,
    private val database: LocalDatabase,
) {
    var cachedBridge: BookApiAdapter? = null
    var cachedContentLoader: ContentLoader? = null

    /**
     * Creates the adapter on the first call and returns the cached one afterwards.
     */
    fun createBridge(): BookApiAdapter = cachedBridge ?: BookApiAdapter(moshi).also { cachedBridge = it }

    /**
     * The loader is built on the cached bridge, so it opens books on the same adapter the panels
     * use.
     */
    fun createContentLoader(): ContentLoader =
        cachedContentLoader ?: ContentLoader(createBridge(), database.bookDao()).also { cachedContentLoader = it }
}
