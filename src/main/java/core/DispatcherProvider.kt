package core

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers that long-lived coroutines run on. */
class DispatcherProvider @Inject constructor() {
    /** The main thread: the player and its views may only be touched from there. */
    fun provide(): CoroutineDispatcher = Dispatchers.Main

    /** For blocking work: files, the database, parsing. */
    fun io(): CoroutineDispatcher = Dispatchers.IO
}
