/*
 * Room DAO for stored books. A book belongs to a course through its comma-separated course_codes
 * and counts as downloaded while its download path is set.
 */
package dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.BookLocalData

/**
 * The books of the user's courses (table book) with their audio; course_codes lists a book's
 * courses, comma separated. Writes block, as CourseDao tells why.
 */
@Dao
interface BookDao {
    /**
     * Wrapping both the list and the code in commas matches whole codes only: for "AB1,AB12", the
     * code AB1 matches and B1 does not. LIMIT 1 gives one book, or null when none matches.
     */
    @Query("SELECT * FROM book WHERE instr(',' || course_codes || ',', ',' || :courseCode || ',') > 0 LIMIT 1")
    fun bookOfCourse(courseCode: String): BookLocalData?

    @Query("SELECT * FROM book WHERE instr(',' || course_codes || ',', ',' || :courseCode || ',') > 0 LIMIT 1")
    fun observeBookOfCourse(courseCode: String): Flow<BookLocalData?>

    @Query("SELECT * FROM book WHERE content_id = :contentId")
    fun bookByContentId(contentId: String): BookLocalData?

    @Query("SELECT * FROM book ORDER BY title")
    fun observeBooks(): Flow<List<BookLocalData>>

    @Query("SELECT * FROM book")
    fun books(): List<BookLocalData>

    @Query("SELECT * FROM book WHERE title = :title")
    fun booksWithTitle(title: String): List<BookLocalData>

    /**
     * REPLACE replaces any stored row that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBook(book: BookLocalData)

    /**
     * EXISTS gives 0 or 1, which Room turns into false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM book WHERE source_id = :sourceId AND interactive_book_download_path IS NOT NULL)")
    fun isDownloaded(sourceId: String): Boolean

    /** [path] is the folder of the downloaded content, null once it is removed. */
    @Query("UPDATE book SET interactive_book_download_path = :path, interactive_book_space_in_bytes = :size WHERE content_id = :contentId")
    fun setBookDownload(contentId: String, path: String?, size: Long?)

    @Update
    fun update(book: BookLocalData)

    @Delete
    fun delete(book: BookLocalData)
}
