package domain

/** A course's code where it names the course of a learn screen, e.g. "DLBDSML01". */
data class CourseId(val id: String)

/** A course's code where it keys the course's book. */
data class CourseKey(val id: String)
