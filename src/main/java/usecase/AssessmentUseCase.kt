/*
 * Joins the given quiz items with the user's stored results. User emissions are filtered to the
 * named user, and flatMapLatest switches to that user's assessment query over the item keys. Each
 * item, in the map's order, is paired with the first stored row of the same id, or with null if
 * there is none.
 */
package usecase

import eo.AssessmentSet
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import model.AssessmentDetails
import org.iu.learn.data.local.LocalDatabase

/** The self-check quizzes with the results the user got in them (table assessment). */
class AssessmentUseCase @Inject constructor(
    private val userProfileUseCase: UserProfileUseCase,
    database: LocalDatabase,
) {
    private val assessmentDao = database.assessmentDao()

    /** The quizzes of [items] with the stored results of the signed-in user named [username], again on each change. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun provideAssessmentDetails(username: String, items: Map<String, AssessmentSet.Item>): Flow<AssessmentDetails> =
        userProfileUseCase.observeUser().filter { it.username == username }.flatMapLatest { user ->
            assessmentDao.observeAssessments(user.id, items.keys.toList()).map { stored ->
                AssessmentDetails(items.values.map { item -> AssessmentDetails.Quiz(item, stored.firstOrNull { it.id == item.id }) })
            }
        }
}
