/*
 * selectedCourseFlow follows the user stream, switches to each user's course rows, and maps the
 * first row to a CourseSelection. mapNotNull drops an empty list, so collectors wait until the
 * table holds a course. BookUpdatesUseCase only exposes this repository.
 */
package usecase

import domain.CourseCode
import domain.CourseSelection
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull
import org.iu.learn.data.local.LocalDatabase

/** Updates of the books of the user's courses. */
class BookUpdatesUseCase @Inject constructor(val repository: SelectedCourseRepository)

/** The course the user works on. The app offers no choice of course, so it is the first course of the user's first program. */
class SelectedCourseRepository @Inject constructor(
    private val userProfileUseCase: UserProfileUseCase,
    database: LocalDatabase,
) {
    private val courseDao = database.courseDao()

    /** Emits once the course table holds the user's courses, and again when they change. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun selectedCourseFlow(): Flow<CourseSelection> =
        userProfileUseCase.observeUser()
            .flatMapLatest { user -> courseDao.observeCourses(user.id) }
            .mapNotNull { courses -> courses.firstOrNull()?.let { CourseSelection(CourseCode(it.code)) } }
}
