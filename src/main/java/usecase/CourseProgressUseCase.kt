/*
 * Turns the progress text in the signed-in user's course rows into an update for each requested
 * course code. The user flow feeds flatMapLatest, so a new user switches the flow to that user's
 * rows. Each snapshot becomes a list of code and text pairs, and distinctUntilChanged compares
 * that whole list. A change to an unrelated row therefore emits nothing, while a change to any
 * requested course re-emits every code.
 */
package usecase

import domain.CourseCode
import domain.CourseStatus
import domain.ProgressUpdate
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import org.iu.learn.data.local.LocalDatabase

/** The progress of the signed-in user's courses, as the student context stored it in the course table. */
class CourseProgressUseCase @Inject constructor(
    private val userProfileUseCase: UserProfileUseCase,
    database: LocalDatabase,
) {
    private val courseDao = database.courseDao()

    /** An update for each of [courseCodes], and again for each whenever the progress of any of them changes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeProgress(courseCodes: List<CourseCode>): Flow<Pair<CourseCode, ProgressUpdate>> =
        userProfileUseCase.observeUser()
            .flatMapLatest { user -> courseDao.observeCourses(user.id) }
            .map { courses -> courseCodes.map { code -> code to courses.firstOrNull { it.code == code.value }?.progress } }
            .distinctUntilChanged()
            .transform { progress -> progress.forEach { (code, text) -> emit(code to progressUpdate(text)) } }

    /** A course no longer in the table is removed. */
    private fun progressUpdate(progress: String?): ProgressUpdate {
        // A null comes from finding no row with the code, and the update then carries zero
        // progress and no status.
        progress ?: return ProgressUpdate(isRemoved = true, hasProgress = false, progress = 0f, isCompleted = false)
        val value = progressOf(progress)
        // Statuses other than in progress and completed leave both flags false.
        val status = CourseStatus.of(value)
        return ProgressUpdate(
            isRemoved = false,
            hasProgress = status == CourseStatus.IN_PROGRESS,
            progress = value,
            isCompleted = status == CourseStatus.COMPLETED,
        )
    }
}

/** The student context gives a course's progress as text, a fraction from 0 to 1; anything else counts as 0. */
internal fun progressOf(progress: String): Float = progress.toFloatOrNull() ?: 0f
