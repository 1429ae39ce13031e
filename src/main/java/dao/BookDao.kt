package dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.BookLocalData

/** The books on the device, with their audio. */
@Dao
interface BookDao {
    @Query("SELECT * FROM book ORDER BY title")
    fun observeBooks(): Flow<List<BookLocalData>>

    @Query("SELECT * FROM book WHERE title = :title")
    fun booksWithTitle(title: String): List<BookLocalData>

    @Update
    fun update(book: BookLocalData)

    @Delete
    fun delete(book: BookLocalData)
}
