/*
 * Maps a course selection to its course code, used as a distinctness key.
 */
package org.iu.learn.ui.home

import domain.CourseCode
import domain.CourseSelection

object CourseCodeExtractor : (CourseSelection) -> CourseCode {
    override fun invoke(selectedCourse: CourseSelection): CourseCode {
        return selectedCourse.courseCode
    }

}
