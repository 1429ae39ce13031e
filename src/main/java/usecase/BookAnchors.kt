/*
 * Keeps a book's anchors in the local table and reconciles them with the backend. save and delete
 * only mark rows as pending or deleted, and reads hide deleted rows. sync sends every unsynced
 * row, then replaces the book's synced rows with the backend's answer in one transaction. The
 * syncing set publishes, through syncState, which books are in the middle of a sync.
 */
package usecase

import androidx.room.withTransaction
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import logging.AppLogger
import model.BookAnchor
import model.SourceId
import network.BackendApi
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.BookAnchorLocalData

/** The user's anchors in books, kept in book_anchor and synced with the backend. */
@Singleton
class BookAnchorStore @Inject constructor(
    private val database: LocalDatabase,
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
) {
    private val dao = database.noteDao()
    /**
     * Source ids of the books whose sync is running; update is atomic, so two books syncing at
     * once don't overwrite each other's entry.
     */
    private val syncing = MutableStateFlow(emptySet<String>())

    /**
     * The deleted state is handed to the query so that rows marked by delete stay out of the list.
     */
    fun observe(userId: String, sourceId: SourceId): Flow<List<BookAnchor>> =
        dao.observeAnchors(userId, sourceId.value, SYNC_DELETED).map { anchors -> anchors.map { it.toAnchor() } }

    suspend fun get(userId: String, sourceId: SourceId): List<BookAnchor> =
        withContext(Dispatchers.IO) { dao.anchors(userId, sourceId.value, SYNC_DELETED).map { it.toAnchor() } }

    /**
     * toLocalData stamps updatedAt with the current time, so every save is a new pending change,
     * even for an anchor that was already synced.
     */
    suspend fun save(anchor: BookAnchor, userId: String) = withContext(Dispatchers.IO) {
        dao.upsert(anchor.toLocalData(userId, SYNC_PENDING))
    }

    /** The anchor stays hidden until the next sync has told the backend it is gone. */
    suspend fun delete(anchorId: String) = withContext(Dispatchers.IO) {
        // The new timestamp also means a row sent earlier no longer matches in sync's deleteSent,
        // so the deletion is still sent next time.
        dao.markDeleted(anchorId, SYNC_DELETED, Instant.now().toString())
    }

    suspend fun touch(anchorId: String, sourceId: SourceId?, userId: String?) = withContext(Dispatchers.IO) {
        // Stamps the current time; a null source or user goes to the DAO unchanged.
        dao.touch(anchorId, sourceId?.value, userId, Instant.now().toString())
    }

    /** Whether the book's anchors are being synced; false when idle. */
    fun syncState(sourceId: SourceId): Flow<Boolean> = syncing.map { sourceId.value in it }

    /**
     * Sends the book's changed and deleted anchors to the backend, which answers all the anchors it
     * keeps for the user's book; those replace the synced ones on the device. An anchor changed
     * while the request ran stays to be sent next time. A failed sync is logged and changes nothing.
     */
    suspend fun sync(sourceId: SourceId, userId: String) {
        // Without a signed-in user's token the sync is skipped silently, before the book is marked
        // as syncing.
        val token = userProfileUseCase.currentUser.value?.token ?: return
        // Marked before the try, so the finally block always clears it.
        syncing.update { it + sourceId.value }
        try {
            val changes = withContext(Dispatchers.IO) { dao.changes(userId, sourceId.value, SYNC_DONE) }
            // Anything not marked deleted is sent as changed, for example a pending save.
            val (deleted, changed) = changes.partition { it.syncState == SYNC_DELETED }
            val answer = api.syncAnchors(
                "Bearer $token", userId, sourceId.value,
                mapOf("anchors" to changed.map { it.toData() }, "deleted" to deleted.map { it.anchorId }),
            )
            // One transaction, so observers never see the book's synced rows deleted without the
            // answer inserted, and a failure rolls all three steps back.
            database.withTransaction {
                // Removes a sent row only if its updatedAt still equals the one sent: a row sent
                // at T1 and edited to T2 in the meantime survives as pending.
                changes.forEach { dao.deleteSent(userId, sourceId.value, it.anchorId, it.updatedAt) }
                // The synced rows go, and the backend's full answer takes their place.
                dao.deleteSynced(userId, sourceId.value, SYNC_DONE)
                dao.insertSynced(answer.map { it.toLocalData(userId, sourceId.value) })
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate; otherwise the catch below would swallow it.
            throw e
        } catch (e: Exception) {
            // Unsynced rows stay as they were, so the next sync sends them again.
            AppLogger.log(e)
        } finally {
            syncing.update { it - sourceId.value }
        }
    }

    /**
     * Enum valueOf throws for a stored name that is not a constant of Type or Category.
     */
    private fun BookAnchorLocalData.toAnchor() = BookAnchor(
        anchorId = anchorId,
        sourceId = SourceId(anchorSourceId),
        type = BookAnchor.Type.valueOf(type),
        position = BookAnchor.Position(bookLocation.percentage, bookLocation.unitIndex, bookLocation.cycleIndex),
        note = note,
        category = category?.let { BookAnchor.Category.valueOf(it) },
        selectedText = bookSelection.content,
        selectionType = bookSelection.type,
        bookData = bookData.payload,
    )

    /**
     * BookLocation takes unit, cycle and percentage, unlike Position, which starts with the
     * percentage. Null text and data become empty strings, and the renderer version is empty.
     */
    private fun BookAnchor.toLocalData(userId: String, syncState: String) = BookAnchorLocalData(
        anchorSourceId = sourceId.value,
        userId = userId,
        anchorId = anchorId,
        category = category?.name,
        note = note,
        type = type.name,
        updatedAt = Instant.now().toString(),
        syncState = syncState,
        bookLocation = BookAnchorLocalData.BookLocation(position.unitIndex, position.cycleIndex, position.percent),
        bookSelection = BookAnchorLocalData.BookSelection(selectedText.orEmpty(), selectionType.orEmpty()),
        bookData = BookAnchorLocalData.BookData(bookData.orEmpty(), ""),
    )

    /** An anchor as the backend takes it. */
    private fun BookAnchorLocalData.toData(): Map<String, Any?> = mapOf(
        "id" to anchorId, "type" to type, "category" to category, "note" to note, "updatedAt" to updatedAt,
        "unitIndex" to bookLocation.unitIndex, "cycleIndex" to bookLocation.cycleIndex, "percentage" to bookLocation.percentage,
        "selectedContent" to bookSelection.content, "selectionType" to bookSelection.type,
        "bookData" to bookData.payload, "renderingVersion" to bookData.rendererVersion,
    )

    /** An anchor as the backend answers it, stored as synced. */
    private fun Map<String, Any?>.toLocalData(userId: String, sourceId: String) = BookAnchorLocalData(
        anchorSourceId = sourceId,
        userId = userId,
        anchorId = get("id") as String,
        category = get("category") as String?,
        note = get("note") as String?,
        type = get("type") as String,
        updatedAt = get("updatedAt") as String,
        syncState = SYNC_DONE,
        bookLocation = BookAnchorLocalData.BookLocation(
            (get("unitIndex") as Double?)?.toInt(), (get("cycleIndex") as Double?)?.toInt(), get("percentage") as Double,
        ),
        bookSelection = BookAnchorLocalData.BookSelection(get("selectedContent") as String? ?: "", get("selectionType") as String? ?: ""),
        bookData = BookAnchorLocalData.BookData(get("bookData") as String? ?: "", get("renderingVersion") as String? ?: ""),
    )

    private companion object {
        /** Saved on the device, not yet sent to the backend. */
        const val SYNC_PENDING = "pending"

        /** Deleted on the device, not yet sent to the backend. */
        const val SYNC_DELETED = "deleted"

        /** As the backend has it. */
        const val SYNC_DONE = "synced"
    }
}
