package usecase

import domain.CourseId
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.BookDownloadState
import model.LocaleSettings

/** Downloads and the settings that go with them. */
@Singleton
class DownloadsUseCase @Inject constructor(
    val repository: DownloadsRepository,
    private val bookDownloader: BookDownloader,
) {
    /** Whether the app follows the device language, and the language it starts in. */
    fun localeSettings(): Flow<LocaleSettings> = repository.observeSettings().map { settings ->
        val language = settings.language
        LocaleSettings(
            autoSyncLocale = language == null || language == "system",
            initialValue = if (language == null || language == "system") Locale.getDefault().language else language,
        )
    }

    /** Whether every book on the device is downloaded. */
    fun downloadState(): Flow<BookDownloadState> = bookDownloader.state()

    /** Downloads the course's book, or removes it when it is downloaded. */
    suspend fun toggle(courseId: CourseId) = bookDownloader.toggle(courseId)
}
