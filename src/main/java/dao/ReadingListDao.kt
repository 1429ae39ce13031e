/*
 * Room DAO that reads a user's reading list in row order and replaces it as a whole.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.ReadingListItemLocalData

/** The user's reading list (table reading_list). Writes block, as CourseDao tells why. */
@Dao
interface ReadingListDao {
    /** In the order the backend gave. */
    @Query("SELECT * FROM reading_list WHERE user_id = :userId ORDER BY rowid")
    fun observeReadingList(userId: String): Flow<List<ReadingListItemLocalData>>

    /**
     * Deletes only this user's items.
     */
    @Query("DELETE FROM reading_list WHERE user_id = :userId")
    fun deleteReadingList(userId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReadingList(items: List<ReadingListItemLocalData>)
}
