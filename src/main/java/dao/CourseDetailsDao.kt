/*
 * Room DAO for course details, stored one row per course code and read once or observed.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.CourseDetailsLocalData

/** Course details stored on the device (table course_details). Writes block, as CourseDao tells why. */
@Dao
interface CourseDetailsDao {
    /**
     * Null when no details are stored for the code.
     */
    @Query("SELECT * FROM course_details WHERE course_code = :courseCode")
    fun courseDetails(courseCode: String): CourseDetailsLocalData?

    @Query("SELECT * FROM course_details WHERE course_code = :courseCode")
    fun observeCourseDetails(courseCode: String): Flow<CourseDetailsLocalData?>

    /**
     * REPLACE lets newer details overwrite the stored row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCourseDetails(details: CourseDetailsLocalData)
}
