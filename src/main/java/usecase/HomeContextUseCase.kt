/*
 * Fetches the user's student context, stores it as context and course rows, and rebuilds a
 * HomeContext from those rows. observeHomeContext runs the fetch in a child coroutine while it
 * combines the two table flows with a refreshed flag. Stored rows can therefore be emitted while
 * the request runs, and the fetched result reaches the collector through the tables rather than
 * straight from the response.
 */
package usecase

import androidx.room.withTransaction
import domain.CourseCode
import domain.CourseItem
import domain.CourseStatus
import domain.HomeContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import model.User
import network.BackendApi
import network.toApiError
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.ContextLocalData
import org.iu.learn.data.local.model.ContextLocalData.CourseLocalData
import org.iu.learn.data.remote.model.StudentContextData
import resource.Resource
import resource.ResourceState

/** The signed-in user's programs and courses: fetched from the backend's student context, kept in the context and course tables. */
class HomeContextUseCase @Inject constructor(
    private val api: BackendApi,
    private val database: LocalDatabase,
) {
    private val contextDao = database.contextDao()
    private val courseDao = database.courseDao()

    /**
     * Refreshes the user's context from the backend and emits what the tables hold: at once when
     * they hold an earlier context, else once the refresh has stored the new one. A failed refresh
     * emits an error, and the tables keep the earlier context.
     */
    fun observeHomeContext(user: User): Flow<Resource<HomeContext>> = channelFlow {
        // Starts false, so empty tables emit nothing before the refresh; it becomes true only
        // after a successful store.
        val refreshed = MutableStateFlow(false)
        launch {
            try {
                store(user.id, api.studentContext("Bearer ${user.token}"))
                refreshed.value = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The error goes into the same channel as the successes, and the table flows keep
                // running, so a later stored context still arrives.
                send(Resource(ResourceState.Error(e.toApiError())))
            }
        }
        // Once refreshed is true, a user whose refresh stored no contexts still gets an empty
        // HomeContext instead of waiting.
        combine(contextDao.observeContexts(user.id), courseDao.observeCourses(user.id), refreshed) { contexts, courses, isRefreshed ->
            if (contexts.isEmpty() && !isRefreshed) null else homeContext(contexts, courses)
        }.filterNotNull().distinctUntilChanged().collect { send(Resource(ResourceState.Success(it))) }
    }

    /** Replaces the user's rows; programs without an id and courses without an id or code are left out. */
    private suspend fun store(userId: String, data: StudentContextData) {
        val contexts = mutableListOf<ContextLocalData>()
        val courses = mutableListOf<CourseLocalData>()
        // The index keeps the backend's order of programs. A skipped program still uses up its
        // index, so the stored positions may have gaps.
        data.contexts.orEmpty().filterNotNull().forEachIndexed { index, context ->
            val program = context.program ?: return@forEachIndexed
            val programId = program.id ?: return@forEachIndexed
            contexts += ContextLocalData(
                userId, programId, index, program.code.orEmpty(), program.name.orEmpty(), program.degree.orEmpty(), program.type.orEmpty(),
            )
            // Course positions count within each program, starting again at 0.
            context.courses.orEmpty().filterNotNull().forEachIndexed { courseIndex, course ->
                val id = course.id ?: return@forEachIndexed
                val code = course.code ?: return@forEachIndexed
                courses += CourseLocalData(
                    userId, id, programId, courseIndex, code, course.name.orEmpty(), course.workload?.unit.orEmpty(),
                    course.workload?.value.orEmpty(), course.progress.orEmpty(), course.thumbnailUrl.orEmpty(),
                )
            }
        }
        // Deleting and inserting in one transaction keeps observers from seeing the tables empty
        // or half filled. It also removes rows for courses the backend no longer returns.
        database.withTransaction {
            contextDao.deleteContexts(userId)
            courseDao.deleteCourses(userId)
            contextDao.insertContexts(contexts)
            courseDao.insertCourses(courses)
        }
    }

    /**
     * Each program row becomes a group of the courses with its program id, in the order the course
     * rows arrive, with each status taken from the parsed progress.
     */
    private fun homeContext(contexts: List<ContextLocalData>, courses: List<CourseLocalData>) = HomeContext(
        contexts.map { context ->
            HomeContext.Group(
                context.programCode,
                context.programName,
                context.programDegree,
                courses.filter { it.programId == context.programId }
                    .map { CourseItem(CourseCode(it.code), it.name, CourseStatus.of(progressOf(it.progress))) },
            )
        }
    )
}
