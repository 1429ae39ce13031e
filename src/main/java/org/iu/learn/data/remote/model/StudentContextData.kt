/*
 * Describes a student's contexts as nested JSON-mapped data. Each context pairs one program with
 * its list of courses, and each course carries a workload made of a unit and a value. Every
 * property and every list element is nullable, so missing keys or null entries still decode, and
 * readers must check each level.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudentContextData(
    @Json(name = "contexts")
    val contexts: List<ContextData?>?
) {
    @JsonClass(generateAdapter = true)
    data class ContextData(
        @Json(name = "program")
        val program: ProgramData?,
        @Json(name = "courses")
        val courses: List<CourseData?>?
    ) {
        @JsonClass(generateAdapter = true)
        data class ProgramData(
            @Json(name = "id")
            val id: Long?,
            @Json(name = "code")
            val code: String?,
            @Json(name = "name")
            val name: String?,
            @Json(name = "degree")
            val degree: String?,
            @Json(name = "type")
            val type: String?
        )

        /**
         * Unlike the Long id, progress is held as a string.
         */
        @JsonClass(generateAdapter = true)
        data class CourseData(
            @Json(name = "id")
            val id: Long?,
            @Json(name = "code")
            val code: String?,
            @Json(name = "name")
            val name: String?,
            @Json(name = "workload")
            val workload: WorkloadData?,
            @Json(name = "progress")
            val progress: String?,
            @Json(name = "thumbnailUrl")
            val thumbnailUrl: String?
        ) {
            /**
             * Both fields are strings, so the value arrives as text, not as a number.
             */
            @JsonClass(generateAdapter = true)
            data class WorkloadData(
                @Json(name = "unit")
                val unit: String?,
                @Json(name = "value")
                val value: String?
            )
        }
    }
}
