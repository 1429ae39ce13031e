package org.iu.learn.data.local.model

import androidx.annotation.Keep

/**
 * Director fields, competence area and objectives may be null, and the count fields carry no range
 * check.
 */
@Keep
data class CourseDetailsLocalData(
    val courseCode: String,
    val sourceId: String,
    val title: String,
    val imageUrl: String,
    val moduleDirectorDescription: String?,
    val moduleDirectorImageUrl: String?,
    val moduleDirectorName: String?,
    val tableOfContents: String,
    val areaOfCompetence: String?,
    val learningObjectives: String?,
    val videoCount: Int,
    val quizCount: Int,
    val unitCount: Int,
    val bookCount: Int,
    val selfAssessmentCount: Int,
    val audioCount: Int
)
