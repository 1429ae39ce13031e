/*
 * Keeps each course's book in the book table and reads its sections, audio cycles, download state
 * and listening positions from there. LearnUseCase.sync fetches the book and its audio list and
 * writes a merged row, in which localData carries over the stored row's download paths and sizes,
 * so a refresh does not lose track of files already on the device. Audio units and cycles live as
 * JSON inside the row's audio information, and every reader decodes them with the private audios
 * helper. sectionsFlow follows whichever course sync was last called with.
 */
package usecase

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import domain.CourseId
import domain.CourseKey
import domain.DownloadCommand
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import androidx.room.withTransaction
import org.iu.learn.data.local.model.UserAudioLocalData
import model.BookDownloadState
import network.BackendApi
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.BookLocalData
import org.iu.learn.data.local.model.TableOfContentsLocalData
import org.iu.learn.data.remote.model.AudioData
import org.iu.learn.data.remote.model.BookData
import retrofit2.HttpException

/** The book of a course to learn with: its sections and its audio cycles, fetched from the backend and kept in the book table. */
class LearnUseCase @Inject constructor(
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    private val moshi: Moshi,
    database: LocalDatabase,
) {
    private val bookDao = database.bookDao()
    /**
     * Holds the course of the last sync call; while it is null, sectionsFlow emits nothing.
     */
    private val course = MutableStateFlow<CourseId?>(null)

    /**
     * Fetches the course's book and its audio cycles and keeps them, with the downloads of the
     * stored book. When the backend can't give them, a stored book is kept; without one the
     * failure is thrown.
     */
    suspend fun sync(courseId: CourseId) {
        // Set before the fetch, so sectionsFlow follows this course even when the fetch fails and
        // a stored book stays in place.
        course.value = courseId
        try {
            // The first user the profile flow emits supplies the token for both requests.
            val authorization = "Bearer ${userProfileUseCase.observeUser().first().token}"
            val book = api.book(authorization, courseId.id)
            // Without a source id no audio is requested, and the row gets no audio information.
            val audios = book.sourceId?.let { sourceId ->
                val response = api.audios(authorization, sourceId)
                when {
                    response.isSuccessful -> response.body()
                    // A 404 is taken as a book without audio and stored as no audio information.
                    // Any other unsuccessful status is thrown into the fallback below.
                    response.code() == 404 -> null
                    else -> throw HttpException(response)
                }
            }
            withContext(Dispatchers.IO) {
                // The stored row is read right before the insert so that its downloads carry over
                // into the new row.
                bookDao.insertBook(localData(courseId, book, audios, bookDao.bookOfCourse(courseId.id)))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // With a stored book, sync returns normally and the row stays as it was; cancellation
            // was rethrown above, so it never reaches this fallback.
            withContext(Dispatchers.IO) { bookDao.bookOfCourse(courseId.id) } ?: throw e
        }
    }

    /** The visible sections of the book of the course last synced, again whenever the book changes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun sectionsFlow(): Flow<List<TableOfContentsLocalData.Sections.Section>> =
        course.filterNotNull()
            .flatMapLatest { courseId -> bookDao.observeBookOfCourse(courseId.id) }
            .map { book ->
                val contents = book?.let { moshi.adapter(TableOfContentsLocalData::class.java).fromJson(it.tableOfContents) }
                // A missing book, a null decode or absent sections all give an empty list.
                contents?.content?.sections.orEmpty().filter { it.isVisible }
            }

    /** The audio cycles of the course's book, unit by unit, again whenever the book changes. */
    fun learnItems(courseId: CourseId): Flow<List<BookLocalData.Audio.Cycle>> =
        bookDao.observeBookOfCourse(courseId.id).map { book -> moshi.audios(book?.audioInformation?.audios).flatMap { it.cycles } }

    /**
     * The book as the book table keeps it: lists become comma- or line-separated text, the table of
     * contents and the audio JSON. The course, if any, is always among the book's courses. Downloads
     * (the book's content, its quizzes, the audio thumbnail and each audio cycle) are kept from [stored].
     */
    fun localData(courseId: CourseId?, data: BookData, audio: AudioData?, stored: BookLocalData?): BookLocalData {
        // An absent source id becomes empty, and it also serves as the content id and the audio
        // source id when those are missing.
        val sourceId = data.sourceId.orEmpty()
        // Stored cycles are keyed by id alone, so a cycle keeps its download when it moves to
        // another unit or is renamed.
        val storedCycles = moshi.audios(stored?.audioInformation?.audios).flatMap { it.cycles }.associateBy { it.cycleId }
        // Null units and units without an id are dropped.
        val audios = audio?.audios.orEmpty().mapNotNull { unit ->
            val unitId = unit?.unitId ?: return@mapNotNull null
            BookLocalData.Audio(
                unit.cycles.orEmpty().mapNotNull { cycle ->
                    val cycleId = cycle?.cycleId ?: return@mapNotNull null
                    // Cycles without an id or url are dropped, and a missing duration becomes 0.
                    val url = cycle.url ?: return@mapNotNull null
                    // A cycle new to this fetch gets a null path and size, and a stored cycle the
                    // backend no longer lists is left out of the row.
                    val kept = storedCycles[cycleId]
                    BookLocalData.Audio.Cycle(cycleId, cycle.duration ?: 0L, cycle.title.orEmpty(), url, kept?.downloadPath, kept?.downloadSize)
                },
                unit.title.orEmpty(),
                unitId,
            )
        }
        val rendering = data.rendering
        // courseCodes drops nulls, appends the synced course and removes duplicates: codes A and B
        // with course C give A,B,C, and with course B they stay A,B.
        return BookLocalData(
            areaOfCompetence = data.areaOfCompetence?.filterNotNull()?.joinToString(", "),
            assessmentZipUrl = data.assessmentZipUrl,
            author = data.author.orEmpty(),
            bookLanguage = data.bookLanguage.orEmpty(),
            contentId = data.contentId ?: sourceId,
            contentVersion = data.contentVersion.orEmpty(),
            courseCodes = (data.courseCodes.orEmpty().filterNotNull() + listOfNotNull(courseId?.id)).distinct().joinToString(","),
            coverImageUrl = data.coverImageUrl.orEmpty(),
            createdAt = data.createdAt.orEmpty(),
            learningObjectives = data.learningObjectives?.filterNotNull()?.joinToString("\n"),
            lectureName = data.lectureName.orEmpty(),
            mefConverterVersion = data.mefConverterVersion,
            moduleDirectorDescription = data.moduleDirector?.description?.filterNotNull()?.joinToString("\n"),
            moduleDirectorImageUrl = data.moduleDirector?.imageUrl,
            moduleDirectorName = data.moduleDirector?.name,
            numberOfQuizzes = data.numberOfQuizzes,
            numberOfUnits = data.numberOfUnits,
            rendererVersion = data.rendererVersion.orEmpty(),
            renderingContentUrl = rendering?.contentUrl.orEmpty(),
            renderingCreatedAt = rendering?.createdAt.orEmpty(),
            renderingType = rendering?.engine?.type.orEmpty(),
            renderingVersion = rendering?.engine?.version.orEmpty(),
            renderingSourceUrl = rendering?.sourceUrl.orEmpty(),
            renderingUrl = rendering?.url.orEmpty(),
            sourceCoverImagePath = data.sourceCoverImagePath.orEmpty(),
            sourceId = sourceId,
            subtitle = data.subtitle.orEmpty(),
            tableOfContents = moshi.adapter(TableOfContentsLocalData::class.java).toJson(data.tableOfContents.toLocal()),
            title = data.title.orEmpty(),
            updatedAt = data.updatedAt.orEmpty(),
            videoKeywords = stored?.videoKeywords,
            interactiveBookDownloadPath = stored?.interactiveBookDownloadPath,
            interactiveBookSpaceInBytes = stored?.interactiveBookSpaceInBytes,
            quizDownloadPath = stored?.quizDownloadPath,
            quizSpaceInBytes = stored?.quizSpaceInBytes,
            audioInformation = audio?.let {
                // Audio information exists only when audio data was fetched. Its thumbnail path
                // and size come from the stored row, and its cycles become the audio JSON.
                BookLocalData.AudioInformation(
                    sourceId = it.sourceId ?: sourceId,
                    thumbnailUrl = it.thumbnailUrl,
                    thumbnailPath = stored?.audioInformation?.thumbnailPath,
                    thumbnailSize = stored?.audioInformation?.thumbnailSize,
                    title = it.title.orEmpty(),
                    audios = moshi.audiosAdapter().toJson(audios),
                )
            },
        )
    }
}

/** Whether the books on the device are downloaded. */
class MediaUseCase @Inject constructor(database: LocalDatabase) {
    /**
     * A book counts as downloaded when its row has an interactive book path, and a course with no
     * row counts as not downloaded.
     */
    private val bookDao = database.bookDao()

    /**
     * Whether the course's book is downloaded, again whenever that changes. The device keeps one
     * copy of a book for whichever user signs in, so [userId] doesn't narrow it.
     */
    fun bookFlow(userId: String, key: CourseKey): Flow<BookDownloadState> =
        bookDao.observeBookOfCourse(key.id).map { book -> BookDownloadState(book?.interactiveBookDownloadPath != null) }
}

/** The audio of the courses' books. */
class ListenUseCase @Inject constructor(
    private val moshi: Moshi,
    private val downloadQueueUseCase: DownloadQueueUseCase,
    private val database: LocalDatabase,
) {
    private val bookDao = database.bookDao()
    private val resourceDao = database.resourceDao()

    /** The downloaded audio cycles of the books on the device, each with its book, again whenever they change. */
    fun downloadedAudio(): Flow<List<Pair<BookLocalData, BookLocalData.Audio.Cycle>>> = bookDao.observeBooks().map { books ->
        books.flatMap { book -> moshi.audios(book.audioInformation?.audios).flatMap { it.cycles }.filter { it.downloadPath != null }.map { book to it } }
    }

    /** The path of the downloaded cover image of the course's audio, null when there is none. */
    suspend fun coverPath(courseId: CourseId): String? = withContext(Dispatchers.IO) { bookDao.bookOfCourse(courseId.id)?.audioInformation?.thumbnailPath }

    /** Where [userId] stopped in the audio cycles of the course's book, by cycle id. */
    suspend fun positions(userId: String, courseId: CourseId): Map<String, UserAudioLocalData> = withContext(Dispatchers.IO) {
        // A course without a stored book has no positions.
        val book = bookDao.bookOfCourse(courseId.id) ?: return@withContext emptyMap()
        // Positions are looked up by the book's source id, so two courses whose stored book has
        // the same source id share positions.
        resourceDao.userAudios(userId, book.sourceId).associateBy { it.cycleId }
    }

    /** Keeps [positionMs] as where [userId] stopped in the cycle [cycleId] of the course's book, now the cycle last played. */
    suspend fun savePosition(userId: String, courseId: CourseId, cycleId: String, positionMs: Long) {
        // Nothing is saved when the course has no stored book or its audio JSON has no such cycle.
        val book = withContext(Dispatchers.IO) { bookDao.bookOfCourse(courseId.id) } ?: return
        val unit = moshi.audios(book.audioInformation?.audios).firstOrNull { audio -> audio.cycles.any { it.cycleId == cycleId } } ?: return
        // Both writes run in one transaction, so the clearing and the new row are seen together or
        // not at all.
        database.withTransaction {
            resourceDao.clearLastPlayingCycle(userId, book.sourceId)
            // Positions are stored in whole seconds, truncated: 90500 ms becomes 90.
            resourceDao.saveUserAudio(UserAudioLocalData(userId, book.sourceId, unit.unitId, cycleId, positionMs / 1000, true))
        }
    }

    /** Queues the downloads of the audio cycles of the command's book, or their removal when the book is downloaded. */
    suspend fun enqueue(command: DownloadCommand) {
        val book = withContext(Dispatchers.IO) { bookDao.bookOfCourse(command.courseKey.id) } ?: return
        // A downloaded book queues deletions for all its cycles; otherwise it queues downloads.
        val action = if (command.isDownloaded) model.DownloadCommand.ACTION_DELETE else model.DownloadCommand.ACTION_DOWNLOAD
        // One command is made per cycle, naming its unit as the episode; a book without audio
        // queues an empty list.
        downloadQueueUseCase.add(
            moshi.audios(book.audioInformation?.audios).flatMap { audio ->
                audio.cycles.map { cycle ->
                    model.DownloadCommand(model.DownloadCommand.Episode(audio.unitId), model.DownloadCommand.Cycle(cycle.cycleId), action)
                }
            }
        )
    }
}

/**
 * The parameterized List type lets Moshi decode the JSON array into audio units.
 */
private fun Moshi.audiosAdapter() =
    adapter<List<BookLocalData.Audio>>(Types.newParameterizedType(List::class.java, BookLocalData.Audio::class.java))

/** The units with their audio cycles, from the book table's audio JSON; none without it. */
private fun Moshi.audios(json: String?): List<BookLocalData.Audio> = json?.let { audiosAdapter().fromJson(it) }.orEmpty()
