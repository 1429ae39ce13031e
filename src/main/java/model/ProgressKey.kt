package model

/** The key of a book's progress: the book's source id, which is the code of its course. */
data class ProgressKey(val id: String)
