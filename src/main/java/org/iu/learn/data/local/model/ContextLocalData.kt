package org.iu.learn.data.local.model

import androidx.annotation.Keep

@Keep
data class ContextLocalData(
    val userId: String,
    val programId: Long,
    val index: Int,
    val programCode: String,
    val programName: String,
    val programDegree: String,
    val programType: String
) {

    /**
     * Nothing here enforces that each course shares contextData's userId and programId, so callers
     * must keep them consistent.
     */
    @Keep
    data class ContextLocalDataWithCourseLocalData(
        val contextData: ContextLocalData,
        val courses: List<CourseLocalData>
    )

    @Keep
    data class CourseLocalData(
        val userId: String,
        val id: Long,
        val programId: Long,
        val index: Int,
        val code: String,
        val name: String,
        val workloadUnit: String,
        val workloadValue: String,
        val progress: String,
        val thumbnailUrl: String
    )
}
