/*
 * A Room entity caches the details page of one course, keyed by its code. Unlike the context and
 * course tables, it has no user_id column, so a single row serves every user. Six integer columns
 * hold per-type material counts. The module director fields, area of competence and learning
 * objectives are nullable, while the title, image URL and table of contents always need a value.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Because course_code alone is the primary key, at most one details row can exist for each course
 * code.
 */
@Keep
@Entity(tableName = "course_details", primaryKeys = ["course_code"])
data class CourseDetailsLocalData(
    @ColumnInfo(name = "course_code")
    val courseCode: String,
    @ColumnInfo(name = "source_id")
    val sourceId: String,
    val title: String,
    @ColumnInfo(name = "image_Url")
    val imageUrl: String,
    @ColumnInfo(name = "module_director_description")
    val moduleDirectorDescription: String?,
    @ColumnInfo(name = "module_director_image_url")
    val moduleDirectorImageUrl: String?,
    @ColumnInfo(name = "module_director_name")
    val moduleDirectorName: String?,
    @ColumnInfo(name = "table_of_contents")
    val tableOfContents: String,
    @ColumnInfo(name = "area_of_competence")
    val areaOfCompetence: String?,
    @ColumnInfo(name = "learning_objectives")
    val learningObjectives: String?,
    @ColumnInfo(name = "video_count")
    val videoCount: Int,
    @ColumnInfo(name = "quiz_count")
    val quizCount: Int,
    @ColumnInfo(name = "unit_count")
    val unitCount: Int,
    @ColumnInfo(name = "book_count")
    val bookCount: Int,
    @ColumnInfo(name = "self_assessment_count")
    val selfAssessmentCount: Int,
    @ColumnInfo(name = "audio_count")
    val audioCount: Int
)
