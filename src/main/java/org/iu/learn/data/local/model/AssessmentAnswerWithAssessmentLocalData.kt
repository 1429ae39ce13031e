/*
 * Pairs one stored answer row with its assessment's source id and type and its nullable best and
 * max scores.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep

@Keep
data class AssessmentAnswerWithAssessmentLocalData(
	val assessmentBestScore: Int?,
	val assessmentMaxScore: Int?,
	val assessmentSourceId: String,
	val assessmentType: String,
	val assessmentAnswer: AssessmentAnswerLocalData
)
