package common

/** A one-time item of a queue: [id] is acknowledged once the item has been handled. */
data class Event<out T>(val id: Long, val content: T)
