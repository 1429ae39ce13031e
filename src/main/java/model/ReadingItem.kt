/*
 * Models a Discovery entry. date is an ISO date string, so equal-length dates sort correctly as
 * text, and an empty date sorts first.
 */
package model

/**
 * A book as Discovery lists it: [reading] names it by its source id, [date] is when its current
 * version came out (ISO, e.g. "2024-05-02"; empty when not known), [readingState] whether it is on
 * the user's reading list.
 */
data class ReadingItem(val reading: Reading, val date: String, val readingState: ReadingState) {
    data class Reading(val id: String)
}

enum class ReadingState { SAVED, NOT_SAVED }
