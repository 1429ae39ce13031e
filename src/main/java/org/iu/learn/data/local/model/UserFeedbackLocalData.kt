package org.iu.learn.data.local.model

import androidx.annotation.Keep

/**
 * Rating, feedback text and contactMe may be null. Language is required.
 */
@Keep
data class UserFeedbackLocalData(
    val userId: String,
    val questionId: String,
    val rating: Int?,
    val feedbackText: String?,
    val contactMe: Boolean?,
    val language: String,
)
