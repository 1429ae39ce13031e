/*
 * Room table of user feedback. The key is user_id alone, so the table holds at most one feedback
 * row per user.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

@Keep
@Entity(tableName = "user_feedback", primaryKeys = ["user_id"])
data class UserFeedbackLocalData(
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "question_id")
    val questionId: String,
    val rating: Int?,
    @ColumnInfo(name = "feedback_text")
    val feedbackText: String?,
    @ColumnInfo(name = "contact_me")
    val contactMe: Boolean?,
    val language: String,
)
