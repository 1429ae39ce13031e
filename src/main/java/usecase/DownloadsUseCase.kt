/*
 * A singleton facade: anchor calls go to BookAnchorStore, book downloads to BookDownloader, and
 * settings and messages to DownloadsRepository, which callers can also reach as a public property.
 * Most members forward unchanged. download adds a result message, and localeSettings derives the
 * app language from the stored one.
 */
package usecase

import domain.CourseId
import com.sydero.R
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.BookAnchor
import model.BookDownloadState
import model.SourceId
import logging.AppLogger
import model.LocaleSettings
import model.SnackbarError
import presentation.FilterState

/** Downloads and the settings that go with them. */
@Singleton
class DownloadsUseCase @Inject constructor(
    val repository: DownloadsRepository,
    private val bookDownloader: BookDownloader,
    private val anchors: BookAnchorStore,
) {
    suspend fun deleteAnchor(anchorId: String) = anchors.delete(anchorId)

    /**
     * Opening an anchor and marking it opened both go through touch, and marking passes no user
     * id.
     */
    suspend fun openAnchor(userId: String, anchorId: String, sourceId: SourceId?) = anchors.touch(anchorId, sourceId, userId)

    suspend fun markAnchorOpened(sourceId: SourceId, anchorId: String, isFromReader: Boolean) =
        anchors.touch(anchorId, sourceId, null)

    suspend fun getAnchors(userId: String, sourceId: SourceId): List<BookAnchor> = anchors.get(userId, sourceId)

    suspend fun saveAnchor(anchor: BookAnchor, userId: String) = anchors.save(anchor, userId)

    fun observeAnchors(userId: String, sourceId: SourceId): Flow<List<BookAnchor>> = anchors.observe(userId, sourceId)

    /** Every sync asks the backend, so a forced one is no different. */
    suspend fun sync(sourceId: SourceId, forceRefresh: Boolean, userId: String) = anchors.sync(sourceId, userId)

    fun syncState(sourceId: SourceId): Flow<Boolean> = anchors.syncState(sourceId)

    /** No book reports anchors it can't place yet. */
    fun isUnmappable(anchorId: String): Boolean = false

    /** Whether the app follows the device language, and the language it starts in. */
    fun localeSettings(): Flow<LocaleSettings> = repository.observeSettings().map { settings ->
        val language = settings.language
        // A missing language or the value system both mean following the device, and the device
        // language is then read from Locale.getDefault at each emission. Any other stored value,
        // such as de, is used as given.
        LocaleSettings(
            autoSyncLocale = language == null || language == "system",
            initialValue = if (language == null || language == "system") Locale.getDefault().language else language,
        )
    }

    /** Whether every book on the device is downloaded. */
    fun downloadState(): Flow<BookDownloadState> = bookDownloader.state()

    /** Downloads the course's book, or removes it when it is downloaded. */
    suspend fun toggle(courseId: CourseId) = bookDownloader.toggle(courseId)
    /** Whether the book with [sourceId] is on the device. */
    suspend fun isDownloaded(sourceId: String): Boolean = bookDownloader.isDownloaded(sourceId)

    /** Downloads the book of [choice]; a message titled [title] tells that it is there, or that it could not be downloaded. */
    suspend fun download(choice: FilterState.Choice, title: String) {
        // The message resource is chosen by whether download throws, and a message is shown either
        // way.
        val message = try {
            bookDownloader.download(choice.sourceId)
            R.string.discovery_bookDownloaded
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so leaving the screen neither logs an error nor shows the
            // failure message.
            throw e
        } catch (e: Exception) {
            // Other failures are logged and turned into the failure message instead of reaching
            // the caller.
            AppLogger.log(e)
            R.string.discovery_bookDownloadFailed
        }
        // The title fills the message's argument list, and BOOK_DOWNLOAD tags the message.
        repository.show(SnackbarError.Message(BOOK_DOWNLOAD, message, listOf(title)))
    }

    private companion object {
        const val BOOK_DOWNLOAD = "book_download"
    }
}
