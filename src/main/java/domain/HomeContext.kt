/*
 * The user's programs with their courses, as the home screen receives them.
 */
package domain

/** The signed-in user's programs, each with its courses, in the backend's order. */
data class HomeContext(val groups: List<Group>) {
    data class Group(val code: String, val name: String, val degree: String, val courses: List<CourseItem>)
}
