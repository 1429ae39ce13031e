package common

/** Holds a value that replaces the current one even when it is null. */
data class ValueHolder<out T>(val value: T)
