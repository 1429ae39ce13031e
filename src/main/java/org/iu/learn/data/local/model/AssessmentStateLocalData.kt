/*
 * Holds one assessment row together with a list of answer rows.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep

@Keep
data class AssessmentStateLocalData(
	val assessment: AssessmentLocalData,
	val answers: List<AssessmentAnswerLocalData>
)
