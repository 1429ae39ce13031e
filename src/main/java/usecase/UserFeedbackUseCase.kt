/*
 * Loads the backend's thumbs-rating question for the signed-in user and submits a rating with its
 * context, reporting the submission's progress through sendState. submit() fetches the user's
 * program families, picks the language, posts the feedback and moves the state to SENDING, then to
 * SENT or FAILED. Errors still reach the caller after the state is set.
 */
package usecase

import domain.FeedbackRequest
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import network.BackendApi
import org.iu.learn.data.remote.model.UserFeedbackQuestionsData.UserFeedbackQuestionData
import org.iu.learn.data.remote.model.UserFeedbackResponseData
import retrofit2.HttpException

/** The thumbs-rating question and the user's answers to it. */
class UserFeedbackUseCase @Inject constructor(
    private val api: BackendApi,
    private val userProfileUseCase: UserProfileUseCase,
) {
    enum class SendState { SENDING, SENT, FAILED }

    private val mutableSendState = MutableStateFlow<SendState?>(null)

    /** How the last submission went; null before the first. */
    val sendState: StateFlow<SendState?> = mutableSendState

    /** The backend's thumbs-rating question, or null when it asks none. */
    suspend fun question(): UserFeedbackQuestionData? {
        // first() suspends until a user is signed in; a user without a token yields null without
        // calling the backend.
        val token = userProfileUseCase.observeUser().first().token ?: return null
        // A null question list counts as empty; with no question of that id the result is null.
        return api.feedbackQuestions("Bearer $token").questions.orEmpty().firstOrNull { it.id == THUMBS_RATING_QUESTION }
    }

    /** Sends the feedback with the user's program families; the app language "system" (or none) sends the device's. */
    suspend fun submit(userId: String, token: String, request: FeedbackRequest) {
        mutableSendState.value = SendState.SENDING
        try {
            val authorization = "Bearer $token"
            val programFamilies = api.programFamilies(authorization).programFamilies.orEmpty().filterNotNull()
            // A request language of "system" or null falls back to the device's language, e.g.
            // "de" on a German device.
            val language = request.language?.takeIf { it != "system" } ?: Locale.getDefault().language
            val feedback = UserFeedbackResponseData(
                request.questionId, request.rating?.value, CLIENT, request.feedbackText, request.contactMe, language, programFamilies,
            )
            val response = api.sendFeedback(authorization, userId, feedback)
            // A non-2xx response becomes an HttpException, so it takes the FAILED path below.
            if (!response.isSuccessful) throw HttpException(response)
            mutableSendState.value = SendState.SENT
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            mutableSendState.value = SendState.FAILED
            throw e
        }
    }

    private companion object {
        const val THUMBS_RATING_QUESTION = "iu-thumbsrating"
        const val CLIENT = "android"
    }
}
