package domain

/** The key of a course's content on the device. */
data class CourseKey(val id: String)
