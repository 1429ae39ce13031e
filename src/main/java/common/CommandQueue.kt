/*
 * Keeps each pushed command in two forms. One is a pending list of id-tagged Events, which a
 * screen shows and acknowledges by id. The other is a shared flow for a collector that only
 * reacts. tryEmit never suspends and reaches only the collectors subscribed at that moment.
 */
package common

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * A queue of commands. [commands] streams every pushed command to a consumer in a view model;
 * [getCommands] shows the oldest unhandled one wrapped in an [Event] until [onCommandHandled] acknowledges it.
 */
open class CommandQueue<T> @Inject constructor() : CommandSource<T> {
    private var nextId = 0L
    private val pending = MutableStateFlow<List<Event<T>>>(emptyList())
    private val stream = MutableSharedFlow<T>(extraBufferCapacity = 64)

    /**
     * Renames the JVM getter, which would otherwise clash with getCommands().
     */
    @get:JvmName("commandStream")
    val commands: Flow<T> = stream

    fun push(command: T) {
        val event = synchronized(this) { Event(nextId++, command) }
        pending.update { it + event }
        stream.tryEmit(command)
    }

    /**
     * Re-emits the same head whenever the list changes: pushing B while A waits emits A again, so
     * a screen must go by the event id.
     */
    override fun getCommands(): Flow<Event<T>> = pending.map { it.firstOrNull() }.filterNotNull()

    override fun onCommandHandled(id: Long) {
        pending.update { events -> events.filterNot { it.id == id } }
    }
}

/** JavaScript messages waiting to be sent to a WebView. */
class WebCommandQueue @Inject constructor() : CommandQueue<String>()
