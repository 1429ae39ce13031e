/*
 * Maps the user's course rows to pairs of course code and parsed progress, and emits again
 * whenever that user's rows change.
 */
package usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.iu.learn.data.local.LocalDatabase

/** The progress of the user's courses, as the student context stored it in the course table. */
class CoursesUseCase @Inject constructor(database: LocalDatabase) {
    private val courseDao = database.courseDao()

    /**
     * progressOf turns unparseable text into 0, so a row with malformed progress shows 0.0 instead
     * of failing the flow.
     */
    fun getCourses(userId: String): Flow<List<CourseProgress>> = courseDao.observeCourses(userId).map { courses ->
        courses.map { CourseProgress(CourseProgress.Course(it.code), CourseProgress.Progress(progressOf(it.progress).toDouble())) }
    }

    /** A course by its code, and the user's progress in it, a fraction from 0 to 1. */
    data class CourseProgress(val course: Course, val courseProgress: Progress) {
        data class Course(val id: String)

        data class Progress(val progress: Double)
    }
}
