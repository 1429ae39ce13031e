package core

import common.Event
import kotlinx.coroutines.flow.Flow

/** Messages for a web page: [observeSessionState] gives them once [updateProgress] reports the page loaded. */
interface MessageChannel<T> {
    fun updateProgress(progress: Long)

    fun observeSessionState(): Flow<Event<T>>
}
