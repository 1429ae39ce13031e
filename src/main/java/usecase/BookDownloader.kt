/*
 * Tracks and changes which books are stored as files. toggle downloads or removes a course's book
 * and records the folder and size in its book row, and state is derived from those rows.
 * download(sourceId) fetches a discovery book, stores its content and then inserts its row. A book
 * counts as downloaded while its row has a download path.
 */
package usecase

import android.content.Context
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

/**
 * Downloads books: the content of the books in the book table into files/books/<content id> (and
 * removes it), or a book found in discovery with its data into the book table and its content there
 * too. Its audio, quizzes and video keywords are not part of these downloads.
 */
@Singleton
class BookDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: OkHttpClient,
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
    private val learnUseCase: LearnUseCase,
    database: LocalDatabase,
) {
    private val bookDao = database.bookDao()
    /**
     * Course ids with a toggle under way; it is a plain set, so every access is synchronized on
     * it.
     */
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
        // add returns false if the id is already there, so a second tap during a download returns
        // at once.
        if (!synchronized(running) { running.add(courseId.id) }) return
        try {
            withContext(Dispatchers.IO) {
                // With no book the block ends early, and the finally block still releases the
                // course id.
                val book = bookDao.bookOfCourse(courseId.id) ?: return@withContext
                val folder = File(context.filesDir, "books/${book.contentId}")
                // Runs on both paths: it is the removal itself, and before a download it clears
                // anything left in the folder.
                folder.deleteRecursively()
                // A stored path means the book is downloaded, so removal clears both path and
                // size.
                if (book.interactiveBookDownloadPath != null) {
                    bookDao.setBookDownload(book.contentId, null, null)
                } else {
                    try {
                        val file = download(book.renderingContentUrl, folder)
                        bookDao.setBookDownload(book.contentId, folder.path, file.length())
                    } catch (e: Exception) {
                        // The folder is deleted, the book row stays untouched, and the error
                        // reaches the caller.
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
            // Uses the last non-empty segment: a path /a/b/ gives b, and a URL with no segment
            // gives content.
            val name = request.url.pathSegments.lastOrNull { it.isNotEmpty() } ?: "content"
            // The folder may have just been deleted, so it is recreated before writing.
            folder.mkdirs()
            val file = File(folder, name)
            file.outputStream().use { output -> response.body!!.byteStream().copyTo(output) }
            return file
        }
    }

    suspend fun isDownloaded(sourceId: String): Boolean = withContext(Dispatchers.IO) { bookDao.isDownloaded(sourceId) }

    /** Fetches the book and its content as [toggle] does; throws when either fails or the book has no content to download. */
    suspend fun download(sourceId: String) = withContext(Dispatchers.IO) {
        // Suspends until observeUser emits, then uses that user's token.
        val book = learnUseCase.localData(null, api.discoveryBook("Bearer ${userProfileUseCase.observeUser().first().token}", sourceId), null, null)
        val folder = File(context.filesDir, "books/${book.contentId}")
        val file = download(book.renderingContentUrl, folder)
        // The row is inserted only after the file is written, so a failed fetch adds no row.
        bookDao.insertBook(book.copy(interactiveBookDownloadPath = folder.path, interactiveBookSpaceInBytes = file.length()))
    }
}
