/*
 * Looks up, on the IO dispatcher, the stored book linked to a course source and returns its source
 * id wrapped in Course.
 */
package usecase

import domain.CourseSource
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.iu.learn.data.local.LocalDatabase

/** The book a course's quizzes belong to. */
class SourceUseCase @Inject constructor(database: LocalDatabase) {
    private val bookDao = database.bookDao()

    /** The course's downloaded book, its source id as [CourseInfo.id]; null when there is none. */
    suspend fun getCourse(source: CourseSource): Course? = withContext(Dispatchers.IO) {
        // No linked book gives null rather than a Course with a null info.
        bookDao.bookOfCourse(source.value)?.let { Course(CourseInfo(it.sourceId)) }
    }

    data class Course(val courseInfo: CourseInfo?)

    data class CourseInfo(val id: String)
}
