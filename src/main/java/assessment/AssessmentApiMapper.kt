/*
 * Parses the quiz state JSON that the quiz page reports into a QuizResult with one answer row per
 * answer, and builds the script that passes a message back to the page. Moshi does the parsing,
 * and a null quiz or a JSON null gives null. IdGenerator makes random UUID ids for messages.
 */
package assessment

import com.squareup.moshi.Moshi
import java.util.UUID
import javax.inject.Inject
import model.QuizResult
import model.User
import org.iu.learn.data.local.model.AssessmentAnswerLocalData
import org.iu.learn.ui.assessment.AssessmentApiMessageData
import org.json.JSONObject

/** Reads and writes the quiz page's messages `{"id", "messageType", "message"}`. */
class AssessmentApiMapper @Inject constructor(val moshi: Moshi) {
    val idGenerator = IdGenerator()
    val encoder = Encoder()

    /** The quiz state the page reported in [quiz] (its JSON), with the answers as [user]'s; null without one. */
    fun toQuizResult(user: User, quiz: String?): QuizResult? {
        val json = quiz ?: return null
        val state = moshi.adapter(AssessmentApiMessageData.AssessmentApiMessage.AssessmentState::class.java).fromJson(json) ?: return null
        // The state's quizId wins and its id is the fallback; if both are missing, the answer rows
        // get an empty assessment id.
        val quizId = state.quizId ?: state.id
        // A missing answer list gives no rows. An answer counts as the last only when its question
        // id is present and equals latestQuestion, and a missing value is stored as the text
        // "null".
        val answers = state.answers.orEmpty().map { answer ->
            AssessmentAnswerLocalData(
                userId = user.id,
                assessmentId = quizId.orEmpty(),
                questionId = answer.questionId ?: 0,
                questionType = answer.questionType.orEmpty(),
                startedAt = answer.startedAt.orEmpty(),
                finishedAt = answer.finishedAt.orEmpty(),
                score = answer.score ?: 0,
                maxScore = answer.maxScore ?: 0,
                isLastQuestion = answer.questionId != null && answer.questionId == state.latestQuestion,
                rawValue = answer.value ?: "null",
                origin = ORIGIN,
            )
        }
        return QuizResult(quizId, QuizResult.Summary(state.score, state.maxScore), state.assessmentType, state.inProgress ?: false, state.latestQuestion, answers, json)
    }

    /** The ids of the app's messages. */
    class IdGenerator {
        fun next(): String = UUID.randomUUID().toString()
    }

    /** The script that hands a message to the page. */
    class Encoder {
        /**
         * JSONObject.quote turns the JSON into a quoted JavaScript string literal; the call does
         * nothing while the page has no quizApi object.
         */
        fun encode(json: String): String = "window.quizApi && window.quizApi.receive(${JSONObject.quote(json)})"
    }

    private companion object {
        /** Where the answers were given. */
        const val ORIGIN = "app"
    }
}
