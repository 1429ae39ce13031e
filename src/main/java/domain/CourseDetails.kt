package domain

import org.iu.learn.data.local.model.CourseDetailsLocalData

/** A course's details as the backend gave them and the device keeps them. */
data class CourseDetails(val details: CourseDetailsLocalData) {
    /** How many contents (units, quizzes, self-assessments, videos, audios) the course has; 0 for an empty course. */
    val count: Int
        get() = details.unitCount + details.quizCount + details.selfAssessmentCount + details.videoCount + details.audioCount
}

/** Downloading ([isDownloaded] false) or removing a course's content. */
data class DownloadCommand(val courseId: CourseId, val courseKey: CourseKey, val isDownloaded: Boolean)
