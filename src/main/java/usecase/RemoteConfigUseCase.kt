/*
 * Fetches the force-update configuration and holds the latest value in a shared flow that replays
 * it to late observers. fetch loops until a fetch succeeds. After each failure it reports a
 * snackbar error under KEY to SessionUseCase and suspends until that key comes back as a performed
 * action.
 */
package usecase

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import model.SnackbarError
import network.BackendApi
import network.toApiError
import org.iu.learn.domain.model.ForceUpdateData
import retrofit2.HttpException

/** The backend's remote configuration: whether this version must be updated. */
@Singleton
class RemoteConfigUseCase @Inject constructor(
    private val api: BackendApi,
    private val sessionUseCase: SessionUseCase,
) {
    private val forceUpdate = MutableSharedFlow<ForceUpdateData>(replay = 1)

    /** Fetches the configuration; a failure is reported, and its retry fetches again. */
    suspend fun fetch() {
        while (true) {
            try {
                val response = api.forceUpdate()
                if (!response.isSuccessful) throw HttpException(response)
                // A successful response with no body ends the loop without emitting anything.
                response.body()?.let { forceUpdate.emit(it) }
                return
            } catch (e: Exception) {
                sessionUseCase.reportError(SnackbarError.Failure(KEY, e.toApiError()))
                // Only a performed action resumes the loop; a dismissal goes to warningCleared, so
                // fetch stays suspended.
                sessionUseCase.actions.first { it == KEY }
            }
        }
    }

    fun observeForceUpdate(): Flow<ForceUpdateData> = forceUpdate

    private companion object {
        const val KEY = "remote_config"
    }
}
