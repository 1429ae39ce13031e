/*
 * Reports whether the given course has a saved last position for the current user. It returns
 * false when there is no course or no token.
 */
package org.iu.learn.ui.home

import domain.CourseCodeArg
import domain.CourseItem
import kotlinx.coroutines.flow.first

class ActiveCourseProgressProvider(
    private val model: HomeViewModel,
    private val courseItem: CourseItem?,
) {

    suspend operator fun invoke(): Boolean {
        val token = model.userProfileUseCase.observeUser().first()?.token
        // The user's token is read before this check, so observeUser is queried even when there is
        // no course.
        courseItem ?: return false
        token?.let {
            return model.progressUseCase.repository.hasLastPosition(
                token,
                CourseCodeArg(courseItem.code.value)
            )
        }
        return false
    }
}
