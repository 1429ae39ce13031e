/*
 * Room entity for the assessment_answer table, where each row records one answered question: its
 * type, start and finish times, score against a maximum, raw answer value and origin.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key includes started_at, so answering the same question in a run with a different
 * start time adds a new row, while the same user, assessment, question and start time point to one
 * row.
 */
@Keep
@Entity(tableName = "assessment_answer", primaryKeys = ["user_id", "assessment_id", "question_id", "started_at"])
data class AssessmentAnswerLocalData(
	@ColumnInfo(name = "user_id")
	val userId: String,
	@ColumnInfo(name = "assessment_id")
	val assessmentId: String,
	@ColumnInfo(name = "question_id")
	val questionId: Int,
	@ColumnInfo(name = "question_type")
	val questionType: String,
	@ColumnInfo(name = "started_at")
	val startedAt: String,
	@ColumnInfo(name = "finished_at")
	val finishedAt: String,
	val score: Int,
	@ColumnInfo(name = "max_score")
	val maxScore: Int,
	@ColumnInfo(name = "is_last_question")
	val isLastQuestion: Boolean,
	@ColumnInfo(name = "raw_value")
	val rawValue: String,
	val origin: String
)
