package dao

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.AssessmentLocalData

/** The user's self-check quizzes (table assessment) and their answers (table assessment_answer). */
@Dao
interface AssessmentDao {
    @Query("SELECT * FROM assessment WHERE user_id = :userId AND id IN (:ids)")
    fun observeAssessments(userId: String, ids: List<String>): Flow<List<AssessmentLocalData>>
}
