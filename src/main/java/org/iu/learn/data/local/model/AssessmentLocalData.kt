/*
 * Room entity for the assessment table, holding a source id, type, progress flag and optional
 * latest question and scores.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Keyed on user_id plus id, so each assessment id can appear once per user.
 */
@Keep
@Entity(tableName = "assessment", primaryKeys = ["user_id", "id"])
data class AssessmentLocalData(
	@ColumnInfo(name = "user_id")
	val userId: String,
	val id: String,
	@ColumnInfo(name = "source_id")
	val sourceId: String,
	val type: String,
	@ColumnInfo(name = "in_progress")
	val inProgress: Boolean,
	@ColumnInfo(name = "latest_question")
	val latestQuestion: Int?,
	@ColumnInfo(name = "best_score")
	val bestScore: Int?,
	@ColumnInfo(name = "max_score")
	val maxScore: Int?
)
