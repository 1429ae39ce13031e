/*
 * Room DAO for a user's stored quiz states and answers.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.AssessmentAnswerLocalData
import org.iu.learn.data.local.model.AssessmentLocalData

/** The user's self-check quizzes (table assessment) and their answers (table assessment_answer). */
@Dao
interface AssessmentDao {
    /**
     * Emits again whenever the table changes; ids that have no row are missing from the list.
     */
    @Query("SELECT * FROM assessment WHERE user_id = :userId AND id IN (:ids)")
    fun observeAssessments(userId: String, ids: List<String>): Flow<List<AssessmentLocalData>>

    @Query("SELECT * FROM assessment WHERE user_id = :userId AND id = :id")
    fun assessment(userId: String, id: String): AssessmentLocalData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAssessment(assessment: AssessmentLocalData)

    /**
     * REPLACE overwrites rows that have the same primary key, so saving the answers again replaces
     * them and does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAnswers(answers: List<AssessmentAnswerLocalData>)
}
