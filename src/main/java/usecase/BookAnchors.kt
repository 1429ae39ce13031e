package usecase

import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import model.BookAnchor
import model.SourceId
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.BookAnchorLocalData

/** The user's anchors in books, kept in book_anchor. */
@Singleton
class BookAnchorStore @Inject constructor(database: LocalDatabase) {
    private val dao = database.noteDao()
    private val syncing = MutableStateFlow(emptySet<String>())

    fun observe(userId: String, sourceId: SourceId): Flow<List<BookAnchor>> =
        dao.observeAnchors(userId, sourceId.value).map { anchors -> anchors.map { it.toAnchor() } }

    suspend fun get(userId: String, sourceId: SourceId): List<BookAnchor> =
        withContext(Dispatchers.IO) { dao.anchors(userId, sourceId.value).map { it.toAnchor() } }

    suspend fun save(anchor: BookAnchor, userId: String) = withContext(Dispatchers.IO) {
        dao.upsert(anchor.toLocalData(userId))
    }

    suspend fun delete(anchorId: String) = withContext(Dispatchers.IO) { dao.delete(anchorId) }

    suspend fun touch(anchorId: String, sourceId: SourceId?, userId: String?) = withContext(Dispatchers.IO) {
        dao.touch(anchorId, sourceId?.value, userId, Instant.now().toString())
    }

    /** Whether the book's anchors are being synced; false when idle. */
    fun syncState(sourceId: SourceId): Flow<Boolean> = syncing.map { sourceId.value in it }

    /** Runs [block] as the book's sync, seen by [syncState] while it runs. */
    suspend fun sync(sourceId: SourceId, block: suspend () -> Unit) {
        syncing.update { it + sourceId.value }
        try {
            block()
        } finally {
            syncing.update { it - sourceId.value }
        }
    }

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

    private fun BookAnchor.toLocalData(userId: String) = BookAnchorLocalData(
        anchorSourceId = sourceId.value,
        userId = userId,
        anchorId = anchorId,
        category = category?.name,
        note = note,
        type = type.name,
        updatedAt = Instant.now().toString(),
        syncState = SYNC_PENDING,
        bookLocation = BookAnchorLocalData.BookLocation(position.unitIndex, position.cycleIndex, position.percent),
        bookSelection = BookAnchorLocalData.BookSelection(selectedText.orEmpty(), selectionType.orEmpty()),
        bookData = BookAnchorLocalData.BookData(bookData.orEmpty(), ""),
    )

    private companion object {
        /** Saved on the device, not yet sent to the backend. */
        const val SYNC_PENDING = "pending"
    }
}
