package dao

import androidx.room.Dao
import androidx.room.Query
import org.iu.learn.data.local.model.CourseDetailsLocalData

/** Course details stored on the device (table course_details). */
@Dao
interface CourseDetailsDao {
    @Query("SELECT * FROM course_details WHERE course_code = :courseCode")
    fun courseDetails(courseCode: String): CourseDetailsLocalData?
}
