/*
 * Keeps a per-user copy of the backend reading list in Room and serves it as flows. refresh
 * fetches the list and swaps the stored rows in one transaction. The observe functions read only
 * the table, so they show the last successful refresh until the next one. The two use cases are
 * thin wrappers over the same repository.
 */
package usecase

import androidx.room.withTransaction
import domain.DiscoveryItem
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import logging.AppLogger
import model.ReadingItem
import model.ReadingState
import network.BackendApi
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.ReadingListItemLocalData

/** The user's reading list as Discovery shows it. */
class ReadingListUseCase @Inject constructor(private val repository: ReadingListRepository) {
    /** The reading list gives no dates, so its items have none. */
    fun getReadingList(userId: String): Flow<List<ReadingItem>> = repository.observe(userId).map { items ->
        items.map { ReadingItem(ReadingItem.Reading(it.sourceId), date = "", readingState = ReadingState.SAVED) }
    }

    /**
     * Delegates to the repository; a failed fetch is logged there, not thrown.
     */
    suspend fun refresh(userId: String) = repository.refresh(userId)
}

/** The books the user bookmarked, which make up their reading list. */
class BookmarkUseCase @Inject constructor(val repository: ReadingListRepository) {
    suspend fun refresh(userId: String) = repository.refresh(userId)
}

/** The user's reading list: fetched from the backend, kept in the reading_list table. */
class ReadingListRepository @Inject constructor(
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    private val database: LocalDatabase,
) {
    private val readingListDao = database.readingListDao()

    fun observe(userId: String): Flow<List<ReadingListItemLocalData>> = readingListDao.observeReadingList(userId)

    /**
     * Maps each stored row to a DiscoveryItem with its source id and title.
     */
    fun observeBookmarks(userId: String): Flow<List<DiscoveryItem>> = observe(userId).map { items ->
        items.map { DiscoveryItem(it.sourceId, it.title) }
    }

    /** Replaces the stored list with the backend's; when that fails, the stored list stays and the failure is logged. */
    suspend fun refresh(userId: String) {
        // The token comes from the first user the profile flow emits.
        val items = try {
            api.readingList("Bearer ${userProfileUseCase.observeUser().first().token}", userId)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the refresh stops instead of being logged as a failure.
            throw e
        } catch (e: Exception) {
            AppLogger.log(e)
            return
        }
        // Items without a source id are dropped, and a missing cover or title is stored as an
        // empty string.
        val rows = items.mapNotNull { item ->
            val sourceId = item.sourceId ?: return@mapNotNull null
            ReadingListItemLocalData(sourceId, userId, item.coverImageUrl.orEmpty(), item.title.orEmpty(), SYNCED)
        }
        // Delete and insert share one transaction, so Room observers see the old list replaced in
        // a single change. An empty backend list clears the user's rows.
        database.withTransaction {
            readingListDao.deleteReadingList(userId)
            readingListDao.insertReadingList(rows)
        }
    }

    private companion object {
        /** The sync state of rows as the backend has them. */
        const val SYNCED = "synced"
    }
}
