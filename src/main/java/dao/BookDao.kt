package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.iu.learn.data.local.model.BookLocalData

/** The books downloaded to the device (table book). Writes block, as CourseDao tells why. */
@Dao
interface BookDao {
    @Query("SELECT EXISTS(SELECT 1 FROM book WHERE source_id = :sourceId AND interactive_book_download_path IS NOT NULL)")
    fun isDownloaded(sourceId: String): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(book: BookLocalData)
}
