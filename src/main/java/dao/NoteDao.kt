/*
 * Room DAO for a user's anchors in one book and their sync with the backend. The caller passes in
 * the sync states and timestamps as strings. changes finds the rows not yet sent. deleteSent
 * removes a sent row only if updated_at still matches: sent at T1 and edited to T2, the row stays.
 * deleteSynced and insertSynced replace the synced rows. In touch, a null source or user matches
 * any.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.BookAnchorLocalData

/** The user's bookmarks, highlights, notes and reading positions in books (table book_anchor). */
@Dao
interface NoteDao {
    /** The book's anchors, less those in [hiddenState] (deleted, waiting to be synced). */
    @Query("SELECT * FROM book_anchor WHERE user_id = :userId AND source_id = :sourceId AND sync_state != :hiddenState ORDER BY updated_at DESC")
    fun observeAnchors(userId: String, sourceId: String, hiddenState: String): Flow<List<BookAnchorLocalData>>

    @Query("SELECT * FROM book_anchor WHERE user_id = :userId AND source_id = :sourceId AND sync_state != :hiddenState ORDER BY updated_at DESC")
    fun anchors(userId: String, sourceId: String, hiddenState: String): List<BookAnchorLocalData>

    /**
     * REPLACE overwrites the anchor that has the same key with the full new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(anchor: BookAnchorLocalData)

    /** Marks the anchor as deleted, so the next sync tells the backend. */
    @Query("UPDATE book_anchor SET sync_state = :deletedState, updated_at = :updatedAt WHERE id = :anchorId")
    fun markDeleted(anchorId: String, deletedState: String, updatedAt: String)

    /** Marks the anchor as the one opened last. */
    @Query("UPDATE book_anchor SET updated_at = :updatedAt WHERE id = :anchorId AND (:sourceId IS NULL OR source_id = :sourceId) AND (:userId IS NULL OR user_id = :userId)")
    fun touch(anchorId: String, sourceId: String?, userId: String?, updatedAt: String)

    /** The book's anchors whose changes the backend has not got yet. */
    @Query("SELECT * FROM book_anchor WHERE user_id = :userId AND source_id = :sourceId AND sync_state != :syncedState")
    fun changes(userId: String, sourceId: String, syncedState: String): List<BookAnchorLocalData>

    /** Removes the anchor as it was sent, unless it changed since [updatedAt]. */
    @Query("DELETE FROM book_anchor WHERE user_id = :userId AND source_id = :sourceId AND id = :anchorId AND updated_at = :updatedAt")
    fun deleteSent(userId: String, sourceId: String, anchorId: String, updatedAt: String)

    /**
     * Removes only the rows already synced and keeps unsent changes and deletions; insertSynced,
     * with IGNORE, then skips the keys those rows still hold.
     */
    @Query("DELETE FROM book_anchor WHERE user_id = :userId AND source_id = :sourceId AND sync_state = :syncedState")
    fun deleteSynced(userId: String, sourceId: String, syncedState: String)

    /** Adds the backend's anchors; one changed on the device meanwhile is kept. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertSynced(anchors: List<BookAnchorLocalData>)
}
