package usecase

import android.content.Context
import com.squareup.moshi.Moshi
import dagger.hilt.android.qualifiers.ApplicationContext
import domain.CourseId
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import model.BookDownloadState
import network.BackendApi
import okhttp3.OkHttpClient
import okhttp3.Request
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.BookLocalData
import org.iu.learn.data.local.model.TableOfContentsLocalData
import org.iu.learn.data.remote.model.BookData

/**
 * Downloads books: the content of the books in the book table into files/books/<content id> (and
 * removes it), or a book found in discovery with its data into the book table and its content into
 * files/books/<source id>. Its audio, quizzes and video keywords are not part of these downloads.
 */
@Singleton
class BookDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: OkHttpClient,
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    database: LocalDatabase,
    private val moshi: Moshi,
) {
    private val bookDao = database.bookDao()
    private val running = mutableSetOf<String>()

    /** Whether every book on the device is downloaded; false while there is none. */
    fun state(): Flow<BookDownloadState> = bookDao.observeBooks().map { books ->
        BookDownloadState(books.isNotEmpty() && books.all { it.interactiveBookDownloadPath != null })
    }

    /**
     * Downloads the course's book, or removes it when it is downloaded. Does nothing while the
     * course's book is being downloaded, or when the device doesn't hold the course's book. A
     * failed download leaves nothing behind and is thrown.
     */
    suspend fun toggle(courseId: CourseId) {
        if (!synchronized(running) { running.add(courseId.id) }) return
        try {
            withContext(Dispatchers.IO) {
                val book = bookDao.bookOfCourse(courseId.id) ?: return@withContext
                val folder = File(context.filesDir, "books/${book.contentId}")
                folder.deleteRecursively()
                if (book.interactiveBookDownloadPath != null) {
                    bookDao.setBookDownload(book.contentId, null, null)
                } else {
                    try {
                        val file = download(book.renderingContentUrl, folder)
                        bookDao.setBookDownload(book.contentId, folder.path, file.length())
                    } catch (e: Exception) {
                        folder.deleteRecursively()
                        throw e
                    }
                }
            }
        } finally {
            synchronized(running) { running.remove(courseId.id) }
        }
    }

    /** Saves the file at [url] in [folder] under the last segment of its path. */
    private fun download(url: String, folder: File): File {
        val request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val name = request.url.pathSegments.lastOrNull { it.isNotEmpty() } ?: "content"
            folder.mkdirs()
            val file = File(folder, name)
            file.outputStream().use { output -> response.body!!.byteStream().copyTo(output) }
            return file
        }
    }

    suspend fun isDownloaded(sourceId: String): Boolean = withContext(Dispatchers.IO) { bookDao.isDownloaded(sourceId) }

    /** Fetches the book and its content; throws when either fails or the book has no content to download. */
    suspend fun download(sourceId: String) = withContext(Dispatchers.IO) {
        val book = api.discoveryBook("Bearer ${userProfileUseCase.observeUser().first().token}", sourceId)
        val contentUrl = checkNotNull(book.rendering?.contentUrl) { "book $sourceId has no content" }
        val file = File(context.filesDir, "books/$sourceId/content")
        file.parentFile?.mkdirs()
        api.download(contentUrl).use { body -> file.outputStream().use { body.byteStream().copyTo(it) } }
        bookDao.insertBook(book.toLocalData(sourceId, file))
    }

    private fun BookData.toLocalData(sourceId: String, content: File) = BookLocalData(
        areaOfCompetence = areaOfCompetence?.filterNotNull()?.joinToString(","),
        assessmentZipUrl = assessmentZipUrl,
        author = author.orEmpty(),
        bookLanguage = bookLanguage.orEmpty(),
        contentId = contentId ?: sourceId,
        contentVersion = contentVersion.orEmpty(),
        courseCodes = courseCodes.orEmpty().filterNotNull().joinToString(","),
        coverImageUrl = coverImageUrl.orEmpty(),
        createdAt = createdAt.orEmpty(),
        learningObjectives = learningObjectives?.filterNotNull()?.joinToString(","),
        lectureName = lectureName.orEmpty(),
        mefConverterVersion = mefConverterVersion,
        moduleDirectorDescription = moduleDirector?.description?.filterNotNull()?.joinToString("\n"),
        moduleDirectorImageUrl = moduleDirector?.imageUrl,
        moduleDirectorName = moduleDirector?.name,
        numberOfQuizzes = numberOfQuizzes,
        numberOfUnits = numberOfUnits,
        rendererVersion = rendererVersion.orEmpty(),
        renderingContentUrl = rendering?.contentUrl.orEmpty(),
        renderingCreatedAt = rendering?.createdAt.orEmpty(),
        renderingType = rendering?.engine?.type.orEmpty(),
        renderingVersion = rendering?.engine?.version.orEmpty(),
        renderingSourceUrl = rendering?.sourceUrl.orEmpty(),
        renderingUrl = rendering?.url.orEmpty(),
        sourceCoverImagePath = sourceCoverImagePath.orEmpty(),
        sourceId = sourceId,
        subtitle = subtitle.orEmpty(),
        tableOfContents = moshi.adapter(TableOfContentsLocalData::class.java).toJson(tableOfContents.toLocal()),
        title = title.orEmpty(),
        updatedAt = updatedAt.orEmpty(),
        videoKeywords = null,
        interactiveBookDownloadPath = content.absolutePath,
        interactiveBookSpaceInBytes = content.length(),
        quizDownloadPath = null,
        quizSpaceInBytes = null,
        audioInformation = null,
    )
}
