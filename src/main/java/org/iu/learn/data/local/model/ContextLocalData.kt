/*
 * Room entities store each user's study programs and the courses listed under them. Both tables
 * carry user_id, so one database can hold data for several users side by side. The nested wrapper
 * pairs one program row with a list of course rows, but it has no Room relation annotations, so
 * whoever builds it must collect the matching courses by user_id and program_id.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

@Keep
@Entity(tableName = "context", primaryKeys = ["user_id", "program_id", "index"])
data class ContextLocalData(
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "program_id")
    val programId: Long,
    val index: Int,
    @ColumnInfo(name = "program_code")
    val programCode: String,
    @ColumnInfo(name = "program_name")
    val programName: String,
    @ColumnInfo(name = "program_degree")
    val programDegree: String,
    @ColumnInfo(name = "program_type")
    val programType: String
) {

    /**
     * This is a plain holder, not a Room relation, so the course list is filled in by the caller.
     */
    @Keep
    data class ContextLocalDataWithCourseLocalData(
        val contextData: ContextLocalData,
        val courses: List<CourseLocalData>
    )

    /**
     * The key includes id, program_id and index, so one course can repeat across programs or
     * positions for a user.
     */
    @Keep
    @Entity(tableName = "course", primaryKeys = ["user_id", "id", "program_id", "index"])
    data class CourseLocalData(
        @ColumnInfo(name = "user_id")
        val userId: String,
        val id: Long,
        @ColumnInfo(name = "program_id")
        val programId: Long,
        val index: Int,
        val code: String,
        val name: String,
        @ColumnInfo(name = "workload_unit")
        val workloadUnit: String,
        @ColumnInfo(name = "workload_value")
        val workloadValue: String,
        val progress: String,
        val thumbnailUrl: String
    )
}
