/*
 * Serves course details through CourseRepository, which fetches them with the signed-in user's
 * token, flattens them into a CourseDetailsLocalData row and writes that row before returning it.
 * GetCourseDetailUseCase falls back to the stored row when the fetch fails, while CourseLoader
 * turns the failure into an error Response. Both rethrow CancellationException, so cancelling the
 * caller is never mistaken for a failed fetch.
 */
package usecase

import com.squareup.moshi.Moshi
import domain.CourseCode
import domain.CourseDetails
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import network.BackendApi
import network.Response
import network.Result
import network.toApiError
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.CourseDetailsLocalData
import org.iu.learn.data.local.model.TableOfContentsLocalData
import org.iu.learn.data.remote.model.CourseDetailsData

/** The use cases of the course details screen. */
class CourseUseCases @Inject constructor(private val getCourseDetailUseCase: GetCourseDetailUseCase) {
    fun getCourseDetail(): GetCourseDetailUseCase = getCourseDetailUseCase
}

/** The details of a course to open: fetched from the backend, or the stored ones when the backend can't give them. */
class GetCourseDetailUseCase @Inject constructor(private val courseRepository: CourseRepository) {
    suspend operator fun invoke(code: CourseCode): CourseDetailsLocalData =
        try {
            // On success the row is already stored, since refresh writes it before returning.
            courseRepository.refresh(code)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Network and decoding failures alike fall back to the stored row; with none stored,
            // the original exception is rethrown so the caller still sees the cause.
            courseRepository.stored(code) ?: throw e
        }
}

/** Loads a course's details for its overview; each load asks the backend again. */
class CourseLoader @Inject constructor(private val courseRepository: CourseRepository) {
    fun load(code: CourseCode): Flow<Response<CourseDetails>> = flow {
        val result: Result<CourseDetails> = try {
            // Unlike GetCourseDetailUseCase, this never uses the stored details, even when the
            // fetch fails.
            Result.Success(CourseDetails(courseRepository.refresh(code)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The failure travels inside the emitted Response rather than failing the flow.
            Result.Error(e.toApiError())
        }
        // Each collection runs the fetch again and emits exactly one Response.
        emit(Response(result))
    }
}

/** Course details: fetched from the backend, kept in the course_details table. */
class CourseRepository @Inject constructor(
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    private val moshi: Moshi,
    database: LocalDatabase,
) {
    private val courseDetailsDao = database.courseDetailsDao()

    /** The stored details of the course (null while none are), again whenever they change. */
    fun details(code: CourseCode): Flow<CourseDetailsLocalData?> = courseDetailsDao.observeCourseDetails(code.value)

    suspend fun stored(code: CourseCode): CourseDetailsLocalData? = withContext(Dispatchers.IO) { courseDetailsDao.courseDetails(code.value) }

    /** Fetches the course's details and keeps them in place of the stored ones. */
    suspend fun refresh(code: CourseCode): CourseDetailsLocalData {
        // first suspends until the profile flow emits a user, then takes that user's token.
        val token = userProfileUseCase.observeUser().first().token
        val details = localData(code, api.courseDetails("Bearer $token", code.value))
        // The row is written on the IO dispatcher before it is returned, so the details flow emits
        // the new row.
        withContext(Dispatchers.IO) { courseDetailsDao.insertCourseDetails(details) }
        return details
    }

    /** Objectives and the director's description are kept one a line; missing counts count 0. */
    private fun localData(code: CourseCode, data: CourseDetailsData): CourseDetailsLocalData {
        val director = data.details?.moduleDirector
        val content = data.content
        // Missing strings become empty and director fields stay null. The table of contents is
        // stored as JSON through the same adapter type that CourseSectionsUseCase decodes with.
        // Areas of competence are joined with commas after their nulls are dropped.
        return CourseDetailsLocalData(
            courseCode = code.value,
            sourceId = data.sourceId.orEmpty(),
            title = data.title.orEmpty(),
            imageUrl = data.imageUrl.orEmpty(),
            moduleDirectorDescription = director?.description?.filterNotNull()?.joinToString("\n"),
            moduleDirectorImageUrl = director?.imageUrl,
            moduleDirectorName = director?.name,
            tableOfContents = moshi.adapter(TableOfContentsLocalData::class.java).toJson(data.details?.tableOfContents.toLocal()),
            areaOfCompetence = data.areaOfCompetence?.filterNotNull()?.joinToString(", "),
            learningObjectives = data.details?.learningObjectives?.joinToString("\n"),
            videoCount = content?.videoCount ?: 0,
            quizCount = content?.quizCount ?: 0,
            unitCount = content?.unitCount ?: 0,
            bookCount = content?.bookCount ?: 0,
            selfAssessmentCount = content?.selfAssessmentCount ?: 0,
            audioCount = content?.audioCount ?: 0,
        )
    }
}
