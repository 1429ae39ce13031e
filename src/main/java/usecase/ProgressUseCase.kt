/*
 * Joins local Room data, the reader's opened book and backend calls into progress views. The
 * invoke flow maps stored books to course items with their downloaded audio. The reader bridge's
 * openedBook flow drives both the quiz list and which book a saved quiz result belongs to.
 * saveQuizResult writes locally in one transaction before it posts to the backend. progressFlow
 * fetches Discovery books once and groups them by area, marking those present in
 * ReadingListRepository's stored list. ProgressRepository reads the quiz config through the
 * backend and best scores from the assessment table.
 */
package usecase

import androidx.room.withTransaction
import com.squareup.moshi.Moshi
import domain.CourseCodeArg
import domain.CourseKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import model.BookProgress
import model.CourseItem
import model.QuizList
import model.QuizResult
import model.ProgressResult
import model.ReadingItem
import model.ReadingState
import network.BackendApi
import network.Result
import network.toApiError
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.iu.learn.data.local.model.AssessmentLocalData
import org.iu.learn.data.local.LocalDatabase
import readerapi.BookApiAdapterRegistry
import org.iu.learn.data.remote.model.BookData
import retrofit2.HttpException
import video.VideoQuality

/** The user's learning progress: the courses with content on the device, and the books of the areas of competence. */
@Singleton
class ProgressUseCase @Inject constructor(
    val repository: ProgressRepository,
    private val database: LocalDatabase,
    private val moshi: Moshi,
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    private val readingListRepository: ReadingListRepository,
    private val readerRegistry: BookApiAdapterRegistry,
) {
    /** The courses with content on the device, each with the audio downloaded of its units. */
    operator fun invoke(): Flow<List<CourseItem>> = database.bookDao().observeBooks().map { books ->
        books.map { book ->
            val media = moshi.audiosOf(book).map { audio ->
                val files = audio.cycles.filter { it.downloadPath != null }.map { cycle ->
                    CourseItem.AudioFile(cycle.title, CourseItem.AudioFile.Id(cycle.cycleId), mapOf(VideoQuality.HIGH to cycle.url))
                }
                // Each audio unit keeps only cycles with a download path, but each file is
                // addressed by the cycle's url at HIGH quality.
                CourseItem.Media(audio.title, files)
            }
            // Units with no downloaded cycles are dropped, so a course can end up with an empty
            // media list.
            CourseItem(CourseItem.Data(CourseKey(book.sourceId)), book.title, CourseItem.Feed(media.filter { it.audioFiles.isNotEmpty() }))
        }
    }

    /** The quizzes of the book the reader shows, once it shows one. */
    fun provideBookProgress(): Flow<BookProgress> = readerRegistry.createBridge().openedBook().map { sourceId ->
        BookProgress(sourceId, repository.getQuizzes(sourceId.value))
    }

    /**
     * Keeps the user's state in a quiz of the book the reader shows: on the device (table
     * assessment with the best score so far, and the answers) and at the backend.
     */
    suspend fun saveQuizResult(userId: String, quiz: QuizResult) {
        // A result without a quiz id is neither stored nor sent.
        val quizId = quiz.quizId ?: return
        // Suspends until the reader reports an opened book, and takes that book as the quiz's
        // source.
        val sourceId = readerRegistry.createBridge().openedBook().first()
        withContext(Dispatchers.IO) {
            database.withTransaction {
                val dao = database.assessmentDao()
                // Keeps the higher of the stored and new score. For example, stored 7 and new 5
                // gives 7; nothing stored and new 5 gives 5; both missing gives null.
                val best = listOfNotNull(dao.assessment(userId, quizId)?.bestScore, quiz.summary?.points).maxOrNull()
                dao.saveAssessment(
                    AssessmentLocalData(userId, quizId, sourceId.value, quiz.type.orEmpty(), quiz.inProgress, quiz.latestQuestion, best, quiz.summary?.maxPoints)
                )
                // Answers are written in the same transaction as the assessment row, so either
                // both are stored or neither is.
                dao.saveAnswers(quiz.answers)
            }
        }
        // The backend call runs only after the local transaction has committed. If it throws, the
        // exception reaches the caller while the local state stays saved.
        val token = userProfileUseCase.observeUser().first().token
        api.sendQuizResult("Bearer $token", userId, quizId, quiz.json.toRequestBody("application/json".toMediaType()))
    }

    /**
     * Fetches the books Discovery offers and emits them once by area of competence (a book of
     * several areas is in each), or the error. A book's date is that of its last update, else of
     * its creation; the books on the user's reading list are saved.
     */
    fun progressFlow(): Flow<ProgressResult> = flow {
        val user = userProfileUseCase.observeUser().first()
        // Only this one Result is emitted, success or error; the flow does not retry.
        val result = try {
            val books = api.discoveryBooks("Bearer ${user.token}")
            val saved = readingListRepository.observe(user.id).first().map { it.sourceId }.toSet()
            Result.Success(areasOfCompetence(books, saved))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(e.toApiError())
        }
        emit(ProgressResult(result))
    }

    /** Books without a source id are left out. */
    private fun areasOfCompetence(books: List<BookData>, saved: Set<String>): Map<String, List<ReadingItem>> =
        books.flatMap { book ->
            val sourceId = book.sourceId ?: return@flatMap emptyList()
            val item = ReadingItem(
                ReadingItem.Reading(sourceId),
                date = book.updatedAt ?: book.createdAt.orEmpty(),
                readingState = if (sourceId in saved) ReadingState.SAVED else ReadingState.NOT_SAVED,
            )
            // A book listed under areas "A" and "B" yields the same item in both lists; a book
            // with no areas yields none.
            book.areaOfCompetence.orEmpty().filterNotNull().map { area -> area to item }
        }.groupBy({ it.first }, { it.second })
}

class ProgressRepository @Inject constructor(
    private val api: BackendApi,
    private val database: LocalDatabase,
    private val userProfileUseCase: UserProfileUseCase,
) {
    /** Whether the backend keeps a last reading position of the user in the course's book. */
    suspend fun hasLastPosition(token: String, code: CourseCodeArg): Boolean {
        // Success means a position exists and 404 means none; any other status is thrown as
        // HttpException.
        val response = api.lastPosition("Bearer $token", code.value)
        return when {
            response.isSuccessful -> true
            response.code() == 404 -> false
            else -> throw HttpException(response)
        }
    }

    /**
     * The quizzes of the downloaded book [sourceId] from its quiz folder's config.json, each page in
     * that folder; null when the book is not downloaded or has no quizzes.
     */
    suspend fun getQuizzes(sourceId: String): QuizList? {
        // Uses only the first snapshot of the stored books, not later changes.
        val book = database.bookDao().observeBooks().first().firstOrNull { it.sourceId == sourceId } ?: return null
        val folder = book.assessmentZipUrl ?: return null
        val config = api.assessmentConfig("Bearer ${userProfileUseCase.currentUser.value?.token}", folder + "config.json")
        // The folder is a prefix: config.json and each quiz's fileName are appended to it as they
        // are.
        return QuizList(config.quizLinks.orEmpty().map { QuizList.Item(it.quizId, it.title, folder + it.fileName) })
    }

    /** The signed-in user's best score in quiz [quizId] of book [sourceId], as "points/max points"; null before a result. */
    suspend fun getQuizResult(sourceId: String, quizId: String): String? = withContext(Dispatchers.IO) {
        val user = userProfileUseCase.currentUser.value ?: return@withContext null
        // A stored result for the same quiz id under another book counts as no result.
        val stored = database.assessmentDao().assessment(user.id, quizId)?.takeIf { it.sourceId == sourceId } ?: return@withContext null
        // For example, best score 7 with max score 10 gives "7/10".
        stored.bestScore?.let { "$it/${stored.maxScore}" }
    }
}
