/*
 * Serves the micro app bridge. It finds a micro app's start page and builds the host properties
 * from the device settings, the configuration and the user. It also keeps each micro app's
 * key-value data in one private preferences file and forwards the app's events to analytics. Every
 * data and event call takes the micro app's name, so apps never share keys.
 */
package microapp

import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import android.content.Context
import android.content.res.Configuration
import com.sydero.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import language.toLanguage
import model.MicroAppId
import network.BackendApi
import org.iu.learn.ui.microapp.common.model.HostPropertiesData
import org.iu.learn.ui.microapp.common.model.TrackEventData
import preferences.toPreferenceKey
import session.SessionState
import settings.Language
import settings.ThemeMode
import usecase.UseCases

/**
 * What the app gives every micro app it shows: where the micro app starts, the host's properties, a
 * store for the micro app's data on this device, and its usage events.
 */
class MicroAppServices @Inject constructor(
    @ApplicationContext private val context: Context,
    private val useCases: UseCases,
    private val api: BackendApi,
    private val tracker: AnalyticsTracker,
) {
    /**
     * Keys are "app/key". For example, app "notes" with key "draft" is stored as "notes/draft".
     */
    private val storage = context.getSharedPreferences("microapp_data", Context.MODE_PRIVATE)

    /** The micro app's start page: the copy stored on the device, else the backend's. */
    suspend fun startUrl(id: MicroAppId): String =
        useCases.microAppUseCase.get().getMicroApp(id, false)?.url
            ?: (context.getString(R.string.backend_base_url) + "microapps/${id.value}/index.html")

    /** The app's appearance, language, connection and user, as a micro app should follow them. */
    suspend fun hostProperties(): HostPropertiesData {
        // Reads only the current settings, not later changes.
        val settings = useCases.downloadsUseCase.repository.observeSettings().first()
        val configuration = context.resources.configuration
        // A theme setting that is neither dark nor light, including null, follows the system night
        // mode.
        val systemDark = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val locale = configuration.locales[0]
        return HostPropertiesData(
            fontSize = settings.fontSize.toString(),
            isDarkMode = when (settings.themeMode) {
                ThemeMode.DARK.toPreferenceKey() -> true
                ThemeMode.LIGHT.toPreferenceKey() -> false
                else -> systemDark
            },
            language = when (settings.language?.toLanguage()) {
                Language.GERMAN -> "de"
                Language.ENGLISH -> "en"
                else -> locale.language
            },
            region = locale.country,
            isOffline = useCases.networkStatusUseCase.state.value == SessionState.DISCONNECTED,
            user = user(),
        )
    }

    /** The signed-in user's profile from the backend; offline, what the device keeps of the user. */
    private suspend fun user(): HostPropertiesData.UserData {
        val user = useCases.userProfileUseCase.currentUser.value
        // Without a token there is no call. A failed call gives null, so the offline fallback is
        // used.
        val profile = user?.token?.let { token -> runCatching { api.user("Bearer $token") }.getOrNull() }
        val name = user?.name.orEmpty()
        // The fallback splits the name at its first space. "Ada Lovelace King" gives first "Ada"
        // and last "Lovelace King", and "Ada" gives last "". No user leaves every field empty.
        return profile ?: HostPropertiesData.UserData(
            accountId = user?.id.orEmpty(),
            email = "",
            firstName = name.substringBefore(' '),
            fullName = name,
            lastName = name.substringAfter(' ', ""),
        )
    }

    fun store(app: String, key: String, value: String) {
        // apply writes asynchronously, so a read right after already sees the value in memory.
        storage.edit().putString("$app/$key", value).apply()
    }

    /** What the micro app [app] stored under [key], or null. */
    fun read(app: String, key: String): String? = storage.getString("$app/$key", null)

    /** A micro app's events carry no category or action code of the app's: their name and the micro app's say what happened. */
    fun track(app: String, event: TrackEventData) {
        // The payload values are turned into text with toString, and a missing payload becomes an
        // empty map.
        tracker.track(AnalyticsEvent(0, 0, listOf(app, event.name), event.payload.orEmpty().mapValues { it.value.toString() }))
    }
}
