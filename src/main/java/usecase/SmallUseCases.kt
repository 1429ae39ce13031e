/*
 * Holds small app-wide states in memory. Tracking consent is persisted in SharedPreferences and
 * mirrored in a StateFlow. The download queue lives only in memory and is drained atomically by
 * take. The app-update resume does nothing.
 */
package usecase

import android.app.Activity
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import model.ConsentState
import model.DownloadCommand

/** The user's answer to the tracking agreement. */
@Singleton
class AnalyticsUseCase @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE)
    /**
     * Without a stored answer, consent starts as false.
     */
    private val consent = MutableStateFlow(ConsentState(ConsentState.Consent(preferences.getBoolean(KEY, false))))

    fun consentFlow(): Flow<ConsentState> = consent

    fun setConsent(consented: Boolean) {
        preferences.edit().putBoolean(KEY, consented).apply()
        // The flow is set after the asynchronous write is queued, so observers see the new answer
        // at once.
        consent.value = ConsentState(ConsentState.Consent(consented))
    }

    private companion object {
        const val KEY = "tracking_consented"
    }
}

/** The audio downloads waiting to run. */
@Singleton
class DownloadQueueUseCase @Inject constructor() {
    private val queue = MutableStateFlow<List<DownloadCommand>>(emptyList())
    val commands: Flow<List<DownloadCommand>> = queue

    fun add(commands: List<DownloadCommand>) {
        // Commands are appended in order; duplicates are kept.
        queue.update { it + commands }
    }

    /** The commands waiting, which leave the queue to run. */
    fun take(): List<DownloadCommand> = queue.getAndUpdate { emptyList() }
}

/**
 * Resumes an in-app update that the app store started. The store's update service is not part of
 * this build, so no update is ever in progress and there is nothing to resume.
 */
class ForceAppUpdateUseCase @Inject constructor() {
    fun resumeAppUpdate(activity: Activity) = Unit
}
