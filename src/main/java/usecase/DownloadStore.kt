/*
 * Works on book rows that keep each book's audio units and tracks as one JSON string. Reading
 * decodes that JSON with audiosOf. Changing a track decodes it, replaces the matching track,
 * encodes the whole list again and updates the row. The invoke flow lists every stored book plus
 * each track that has a download path, and the deletions remove files before the rows that name
 * them.
 */
package usecase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import downloads.SelectionKey
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.data.local.model.BookLocalData
import rows.DownloadRows.Section.MediaRow.Item

/** The books and audio tracks downloaded to the device: what there is, keeping an audio track's download, and deleting it, files and rows. */
class DownloadStore @Inject constructor(private val database: LocalDatabase, private val moshi: Moshi) {
    /** Every download by the key that selects it: each course's book, and each downloaded audio track, with its size. */
    operator fun invoke(): Flow<Map<SelectionKey, Item>> = database.bookDao().observeBooks().map { books ->
        books.flatMap { book ->
            val bookKey = SelectionKey.Section(book.sourceId)
            // The book's size sums whichever of its book and quiz sizes are present: 3000 and null
            // give 3000, and two nulls give 0.
            val bookSize = listOfNotNull(book.interactiveBookSpaceInBytes, book.quizSpaceInBytes).sum()
            // Only tracks with a download path count as downloaded and get an entry.
            val tracks = moshi.audiosOf(book).flatMap { it.cycles }.filter { it.downloadPath != null }.map { cycle ->
                val key = SelectionKey.Book(book.sourceId, cycle.cycleId)
                key to Item(key, cycle.title, size = cycle.downloadSize)
            }
            // The book entry comes before its tracks; toMap keeps the later value when two rows
            // yield the same key.
            listOf(bookKey to Item(bookKey, book.title, size = bookSize)) + tracks
        }.toMap()
    }

    /**
     * Titles are deleted one after another, and a failure stops the titles after it.
     */
    suspend fun deleteBooks(titles: List<String>) = titles.forEach { deleteBook(it) }

    /** Deletes the books titled [title]: their files, audio included, and their rows. */
    suspend fun deleteBook(title: String) = withContext(Dispatchers.IO) {
        database.bookDao().booksWithTitle(title).forEach { book ->
            val tracks = moshi.audiosOf(book).flatMap { it.cycles }.mapNotNull { it.downloadPath }
            (listOfNotNull(book.interactiveBookDownloadPath, book.quizDownloadPath, book.audioInformation?.thumbnailPath) + tracks)
                .forEach { File(it).deleteRecursively() }
            // The row goes last because the file paths are read from it.
            database.bookDao().delete(book)
        }
    }

    /** Deletes the audio track [trackId] of the books titled [title]: its file, and its download in the book's row. */
    suspend fun deleteAudioTrack(title: String, trackId: String) = withContext(Dispatchers.IO) {
        database.bookDao().booksWithTitle(title).forEach { book ->
            updateAudioTrack(book, trackId) { cycle ->
                cycle.downloadPath?.let { File(it).deleteRecursively() }
                // Path and size are both cleared, so the track drops out of invoke's list.
                cycle.copy(downloadPath = null, downloadSize = null)
            }
        }
    }

    /** The audio track [trackId] with its book, from the books on the device; null when none has it. Blocks. */
    fun audioTrack(trackId: String): Pair<BookLocalData, BookLocalData.Audio.Cycle>? =
        database.bookDao().books().firstNotNullOfOrNull { book ->
            moshi.audiosOf(book).flatMap { it.cycles }.firstOrNull { it.cycleId == trackId }?.let { book to it }
        }

    /**
     * Keeps the file at [path], of [size] bytes, as the download of the audio track [trackId] in its
     * book's row. Blocks; one transaction, so that downloads ending together keep each other's.
     */
    fun setAudioTrackDownload(trackId: String, path: String, size: Long) = database.runInTransaction {
        // The book is read again inside the transaction, so the write starts from the row as it
        // stands now. An unknown track id changes nothing.
        audioTrack(trackId)?.let { (book, _) -> updateAudioTrack(book, trackId) { it.copy(downloadPath = path, downloadSize = size) } }
    }

    /** Writes [book]'s row with its audio track [trackId] changed by [change]. */
    private fun updateAudioTrack(book: BookLocalData, trackId: String, change: (BookLocalData.Audio.Cycle) -> BookLocalData.Audio.Cycle) {
        // A book without audio information has no tracks, so nothing is written.
        val information = book.audioInformation ?: return
        val audios = moshi.audiosOf(book).map { audio ->
            audio.copy(cycles = audio.cycles.map { cycle -> if (cycle.cycleId == trackId) change(cycle) else cycle })
        }
        // The whole list is encoded again, so tracks other than trackId keep their stored values.
        database.bookDao().update(book.copy(audioInformation = information.copy(audios = moshi.audiosAdapter().toJson(audios))))
    }
}

/**
 * Moshi needs the parameterized List type to decode the JSON array into audio units.
 */
private fun Moshi.audiosAdapter(): JsonAdapter<List<BookLocalData.Audio>> =
    adapter(Types.newParameterizedType(List::class.java, BookLocalData.Audio::class.java))

/** A book's audio units with their tracks, stored as JSON in its row. */
internal fun Moshi.audiosOf(book: BookLocalData): List<BookLocalData.Audio> =
    book.audioInformation?.let { audiosAdapter().fromJson(it.audios) }.orEmpty()
