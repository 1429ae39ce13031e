package org.iu.learn.data.local.model

import androidx.annotation.Keep

@Keep
data class AssessmentAnswerLocalData(
	val userId: String,
	val assessmentId: String,
	val questionId: Int,
	val questionType: String,
	val startedAt: String,
	val finishedAt: String,
	val score: Int,
	val maxScore: Int,
	val isLastQuestion: Boolean,
	val rawValue: String,
	val origin: String
)
