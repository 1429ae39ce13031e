/*
 * Room DAO that reads a user's stored programs in index order and replaces them as a whole.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.ContextLocalData

/** The user's programs from the student context (table context). Writes block, as CourseDao tells why. */
@Dao
interface ContextDao {
    @Query("SELECT * FROM context WHERE user_id = :userId ORDER BY `index`")
    fun observeContexts(userId: String): Flow<List<ContextLocalData>>

    @Query("DELETE FROM context WHERE user_id = :userId")
    fun deleteContexts(userId: String)

    /**
     * Uses the default ABORT strategy, so a duplicate key makes the insert fail.
     */
    @Insert
    fun insertContexts(contexts: List<ContextLocalData>)
}
