package usecase

import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.LocaleSettings

/** Downloads and the settings that go with them. */
@Singleton
class DownloadsUseCase @Inject constructor(val repository: DownloadsRepository) {
    /** Whether the app follows the device language, and the language it starts in. */
    fun localeSettings(): Flow<LocaleSettings> = repository.observeSettings().map { settings ->
        val language = settings.language
        LocaleSettings(
            autoSyncLocale = language == null || language == "system",
            initialValue = if (language == null || language == "system") Locale.getDefault().language else language,
        )
    }
}
