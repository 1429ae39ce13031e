/*
 * Keeps the user's settings in a private shared preferences file and mirrors them in a state flow.
 * Each save writes one key with apply, then rereads every key into a new UserSettings, so
 * observers of observeSettings receive the full settings after every change. Keys that no method
 * here writes, such as theme and language, are still read with their defaults.
 */
package usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import domain.FontFamily
import domain.FontSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import model.SnackbarError
import model.UserSettings

/** The user's settings on this device, and the session token that downloads need. */
@Singleton
class DownloadsRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val userProfileUseCase: UserProfileUseCase,
    private val sessionUseCase: SessionUseCase,
) {
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * Loaded once when the singleton is created; after that it changes only through the save
     * methods below.
     */
    private val settings = MutableStateFlow(read())

    /**
     * Null while currentUser holds no user.
     */
    val token: Flow<String?> = userProfileUseCase.currentUser.map { it?.token }

    fun observeSettings(): Flow<UserSettings> = settings

    suspend fun show(error: SnackbarError) {
        // The error is handed to the session use case; nothing is kept here.
        sessionUseCase.reportError(error)
    }

    /** Stores whether audio is downloaded automatically. */
    fun saveAudioEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_AUDIO_DOWNLOADS, enabled).apply()
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the read right after it already sees the new value.
        settings.value = read()
    }

    /** Stores the reader's font size, in percent of the book's own. */
    fun saveFontSize(size: Int) {
        preferences.edit().putInt(KEY_FONT_SIZE, size).apply()
        settings.value = read()
    }

    /** Stores the reader's font. */
    fun saveFontFamily(fontFamily: FontFamily) {
        preferences.edit().putString(KEY_FONT_FAMILY, fontFamily.name).apply()
        settings.value = read()
    }

    /** Stores whether the reader uses bionic reading. */
    fun saveBionicReading(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_BIONIC_READING, enabled).apply()
        settings.value = read()
    }

    /**
     * Defaults for missing keys: the flags are false, theme and language are null, font size is
     * 100 and the font family is DEFAULT.
     */
    private fun read() = UserSettings(
        showDownloadCommands = preferences.getBoolean(KEY_DOWNLOAD_COMMANDS, false),
        themeMode = preferences.getString(KEY_THEME, null),
        language = preferences.getString(KEY_LANGUAGE, null),
        audioEnabled = preferences.getBoolean(KEY_AUDIO_DOWNLOADS, false),
        fontSize = preferences.getInt(KEY_FONT_SIZE, 100),
        fontFamily = preferences.getString(KEY_FONT_FAMILY, null)?.let(FontFamily::valueOf) ?: FontFamily.DEFAULT,
        bionicReading = FontSettings.BionicReading(preferences.getBoolean(KEY_BIONIC_READING, false), null),
    )

    private companion object {
        const val KEY_DOWNLOAD_COMMANDS = "show_download_commands"
        const val KEY_THEME = "theme_mode"
        const val KEY_LANGUAGE = "language"
        const val KEY_AUDIO_DOWNLOADS = "automatic_audio_downloads"
        const val KEY_FONT_SIZE = "reader_font_size"
        const val KEY_FONT_FAMILY = "reader_font_family"
        const val KEY_BIONIC_READING = "reader_bionic_reading"
    }
}
