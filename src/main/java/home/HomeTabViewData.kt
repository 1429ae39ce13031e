/*
 * Holds the home tab's programs with their courses, each numbered.
 */
package home

import domain.CourseItem

/** The user's programs with their courses; [Course.position] counts the courses over all programs. */
data class HomeTabViewData(val programs: List<Program>) {
    data class Program(val name: String, val degree: String, val courses: List<Course>)

    /**
     * Example: programs with 2 and 3 courses give positions 0, 1 and 2, 3, 4.
     */
    data class Course(val item: CourseItem, val position: Int)
}
