/*
 * Hands out the main dispatcher and a serial view of the IO pool.
 */
package core

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers that long-lived coroutines run on. */
class DispatcherProvider @Inject constructor() {
    /** The main thread: the player and its views may only be touched from there. */
    fun provide(): CoroutineDispatcher = Dispatchers.Main

    /**
     * For blocking work: files, the database, parsing. One task at a time, in the order given, so
     * that messages parsed here (the book page's) keep the order they came in.
     */
    fun io(): CoroutineDispatcher = serialIo

    /**
     * limitedParallelism(1) runs at most one task at a time on IO threads; each provider has its
     * own view, so tasks sent to another instance's io() may run alongside these.
     */
    private val serialIo = Dispatchers.IO.limitedParallelism(1)
}
