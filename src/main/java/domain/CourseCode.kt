package domain

/** A course's code, e.g. "DLBCSIPP01"; equal when the values are. */
data class CourseCode(val value: String)
