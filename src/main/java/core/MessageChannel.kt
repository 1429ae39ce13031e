/*
 * Delivers messages wrapped in Events, so each carries an id that the receiver can use to tell
 * repeats apart.
 */
package core

import common.Event
import kotlinx.coroutines.flow.Flow

/** Messages for a web page: [observeMessages] gives them once [updateProgress] reports the page loaded. */
interface MessageChannel<T> {
    fun updateProgress(progress: Long)

    fun observeMessages(): Flow<Event<T>>
}
