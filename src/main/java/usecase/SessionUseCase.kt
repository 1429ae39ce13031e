/*
 * Carries errors from callers to the main screen and the user's responses back, as three hot
 * shared flows without replay. Only collectors active at emission receive a value.
 */
package usecase

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import model.SnackbarError

/**
 * The error bus: calls report their errors here, the main screen shows them as snackbars, and the
 * key of a snackbar whose action (retry) was performed, or that was dismissed, comes back to the callers.
 */
@Singleton
class SessionUseCase @Inject constructor() {
    /**
     * With 16 extra slots, reportError suspends when the buffer is full.
     */
    private val mutableErrors = MutableSharedFlow<SnackbarError>(extraBufferCapacity = 16)
    private val mutableActions = MutableSharedFlow<String>(extraBufferCapacity = 16)
    private val mutableWarningCleared = MutableSharedFlow<String>(extraBufferCapacity = 16)

    val errors: Flow<SnackbarError> = mutableErrors
    val actions: Flow<String> = mutableActions
    val warningCleared: Flow<String> = mutableWarningCleared

    suspend fun reportError(error: SnackbarError) {
        mutableErrors.emit(error)
    }

    fun onActionPerformed(key: String) {
        // tryEmit does not suspend; with a full buffer and slow collectors it returns false, and
        // the key is dropped.
        mutableActions.tryEmit(key)
    }

    fun onDismissed(key: String) {
        mutableWarningCleared.tryEmit(key)
    }
}
