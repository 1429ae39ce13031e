package events

import javax.inject.Inject

/** Events for the search screen; the search sends none yet. */
class EventSource @Inject constructor()
