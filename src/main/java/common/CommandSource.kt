/*
 * CommandQueue implements this; a screen collects events and acknowledges each one by its id.
 */
package common

import kotlinx.coroutines.flow.Flow

/** The commands a screen shows, each until the screen reports it handled. */
interface CommandSource<T> {
    fun getCommands(): Flow<Event<T>>

    fun onCommandHandled(id: Long)
}
