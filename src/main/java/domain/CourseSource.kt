package domain

/** The course a quiz belongs to, by the course's code. */
@JvmInline
value class CourseSource(val value: String)
