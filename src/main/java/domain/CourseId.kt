package domain

/** A course's id. */
data class CourseId(val id: String)
