/*
 * Pairs each quiz of a book's assessment set with the user's locally stored result.
 */
package model

import eo.AssessmentSet
import org.iu.learn.data.local.model.AssessmentLocalData

/** A book's quizzes, each with the user's stored result, null before the first attempt. */
data class AssessmentDetails(val quizzes: List<Quiz>) {
    data class Quiz(val item: AssessmentSet.Item, val stored: AssessmentLocalData?)
}
