/*
 * Three sources for a course screen. CurrentCourseSource reads the course from its navigation
 * argument, and ProgressStore follows the progress of whichever course was last passed to update.
 * ResourceStore reads and refreshes the course's stored videos. The first two look the code up in
 * the signed-in user's course rows, switching with flatMapLatest when the user changes.
 */
package usecase

import androidx.lifecycle.SavedStateHandle
import domain.CourseCode
import domain.CourseItem
import domain.CourseSection
import domain.CourseStatus
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import logging.AppLogger
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.CourseVideoLocalData
import po.VideoRepository

/**
 * The course of the screen that asks, its "courseCode" argument, as one of the signed-in user's
 * courses. Use cases reach view models only, so the screen's saved state is at hand.
 */
class CurrentCourseSource @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val userProfileUseCase: UserProfileUseCase,
    database: LocalDatabase,
) {
    private val courseDao = database.courseDao()

    /** Null when the screen has no course or the user's courses don't include it. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun flow(): Flow<CourseItem?> {
        // The argument is read once per call: a missing one gives a single null, and the returned
        // flow never sees later changes to the saved state.
        val code = savedStateHandle.get<String>("courseCode") ?: return flowOf(null)
        return userProfileUseCase.observeUser()
            .flatMapLatest { user -> courseDao.observeCourses(user.id) }
            .map { courses ->
                courses.firstOrNull { it.code == code }?.let { CourseItem(CourseCode(it.code), it.name, CourseStatus.of(progressOf(it.progress))) }
            }
    }
}

/** The user's progress in a course, as the student context stored it in the course table, and the sections of the course's book. */
class ProgressStore @Inject constructor(
    private val userProfileUseCase: UserProfileUseCase,
    private val courseSectionsUseCase: CourseSectionsUseCase,
    database: LocalDatabase,
) {
    private val courseDao = database.courseDao()
    private val courseDetailsDao = database.courseDetailsDao()
    /**
     * Holds the code from update; it is null until the first call, so state starts with null.
     */
    private val course = MutableStateFlow<CourseCode?>(null)

    /** The progress (0 to 1) of the course given to [update]; null before, or while the user's courses don't hold it. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state: Flow<Float?> = course.flatMapLatest { code ->
        if (code == null) {
            // No course chosen yet: one null and no database query.
            flowOf(null)
        } else {
            // flatMapLatest on course drops the old query: after update(A) and then update(B),
            // state emits only B's progress.
            userProfileUseCase.observeUser()
                .flatMapLatest { user -> courseDao.observeCourses(user.id) }
                .map { courses -> courses.firstOrNull { it.code == code.value }?.let { progressOf(it.progress) } }
        }
    }

    /** Follows the progress of [code]'s course in [state]. */
    fun update(code: CourseCode) {
        // StateFlow skips a value equal to the current one, so passing the same code again doesn't
        // restart the query.
        course.value = code
    }

    /** The visible sections of the course's book, again whenever the stored course details change. */
    fun sections(code: CourseCode): Flow<List<CourseSection>> =
        courseDetailsDao.observeCourseDetails(code.value).map { courseSectionsUseCase.loadSections(code) }
}

/** The course's videos kept on the device. */
class ResourceStore @Inject constructor(private val videoRepository: VideoRepository) {
    /** The stored videos, again whenever they change, e.g. when a download is removed. */
    fun load(code: CourseCode): Flow<List<CourseVideoLocalData>> = videoRepository.videos(code)

    /** Fetches and keeps the course's videos. A failure keeps the stored ones and is only logged: the videos tab reports it. */
    suspend fun save(code: CourseCode) {
        // Cancellation is rethrown so that the caller's cancel still stops the work; other errors
        // are logged and the stored videos stay in place.
        try {
            videoRepository.refresh(code)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.log(e)
        }
    }
}
