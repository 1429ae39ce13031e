/*
 * Reads and replaces a user's stored courses. Reading joins each course to its program, so the
 * courses sort by program index.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.ContextLocalData.CourseLocalData

/**
 * The courses of the user's programs from the student context (table course). Writes block: Room's
 * compiler 2.6.1 cannot read the Kotlin metadata of kotlinx.coroutines 1.10, which suspend DAO
 * methods make it look up; callers run them in a transaction or on Dispatchers.IO.
 */
@Dao
interface CourseDao {
    /** In the order of the programs, then of the courses within each program. */
    @Query(
        "SELECT course.* FROM course INNER JOIN context ON context.user_id = course.user_id AND context.program_id = course.program_id " +
            "WHERE course.user_id = :userId ORDER BY context.`index`, course.`index`"
    )
    /**
     * The inner join drops any course whose program row is missing; the flow emits again when
     * either table changes.
     */
    fun observeCourses(userId: String): Flow<List<CourseLocalData>>

    @Query("DELETE FROM course WHERE user_id = :userId")
    fun deleteCourses(userId: String)

    /**
     * Uses the default ABORT strategy, so one duplicate key fails the whole insert.
     */
    @Insert
    fun insertCourses(courses: List<CourseLocalData>)
}
