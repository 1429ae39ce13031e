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
    @Query("SELECT * FROM book_anchor WHERE user_id = :userId AND source_id = :sourceId ORDER BY updated_at DESC")
    fun observeAnchors(userId: String, sourceId: String): Flow<List<BookAnchorLocalData>>

    @Query("SELECT * FROM book_anchor WHERE user_id = :userId AND source_id = :sourceId ORDER BY updated_at DESC")
    fun anchors(userId: String, sourceId: String): List<BookAnchorLocalData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(anchor: BookAnchorLocalData)

    @Query("DELETE FROM book_anchor WHERE id = :anchorId")
    fun delete(anchorId: String)

    /** Marks the anchor as the one opened last. */
    @Query("UPDATE book_anchor SET updated_at = :updatedAt WHERE id = :anchorId AND (:sourceId IS NULL OR source_id = :sourceId) AND (:userId IS NULL OR user_id = :userId)")
    fun touch(anchorId: String, sourceId: String?, userId: String?, updatedAt: String)
}
