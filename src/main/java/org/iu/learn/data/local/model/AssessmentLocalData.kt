package org.iu.learn.data.local.model

import androidx.annotation.Keep

/**
 * latestQuestion, bestScore and maxScore may be null, while every other field is required.
 */
@Keep
data class AssessmentLocalData(
	val userId: String,
	val id: String,
	val sourceId: String,
	val type: String,
	val inProgress: Boolean,
	val latestQuestion: Int?,
	val bestScore: Int?,
	val maxScore: Int?
)
