/*
 * Connects a web-hosted quiz page to the app in both directions. Outgoing theme messages are
 * serialized, encoded and pushed onto a command queue, and the page reads that same queue through
 * the delegated CommandSource. Incoming JSON from the page arrives through postMessage and is
 * mapped to an AssessmentCommand. Readiness loads the stored result for quizId; quiz updates and
 * leaving save progress, and leaving also sends an analytics event and marks the state completed.
 * All UI state sits in one LiveData that is changed by copying, and currentSource and quizId must
 * be set before readiness for a stored result to load.
 */
package org.iu.learn.ui.assessment

import analytics.AnalyticsEvent
import analytics.EventActionTypes
import analytics.EventCategoryTypes
import android.webkit.JavascriptInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import assessment.AssessmentApiMapper
import assessment.AssessmentCommand
import assessment.AssessmentMapper
import assessment.AssessmentState
import assessment.ExceptionCallback
import webbridge.JsBridge
import common.AssessmentResultCalculator
import common.CommandQueue
import common.CommandSource
import common.ExceptionHandlerProvider
import common.WebCommandQueue
import domain.CourseSource
import model.User
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import resources.Strings
import theme.ThemeModes
import analytics.AnalyticsTracker
import usecase.UseCases
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The constructor's messageQueue is both the delegate for CommandSource and the queue stored
 * below, so pushes and reads go through one object.
 */
@HiltViewModel class AssessmentViewModel @Inject constructor(
    private val assessmentMapper: AssessmentMapper,
    private val assessmentApiMapper: AssessmentApiMapper,
    messageQueue: WebCommandQueue,
    private val analyticsTracker: AnalyticsTracker,
    private val assessmentResultCalculator: AssessmentResultCalculator,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel(), JsBridge, CommandSource<String> by messageQueue {

    /**
     * Kept under the CommandQueue type so that push is available here.
     */
    private val messageQueue: CommandQueue<String> = messageQueue

    /**
     * When this is null, loadQuizResult gives back (null, null).
     */
    var currentSource: CourseSource? = null
    /**
     * Filled by the observer started in init; until the first user arrives, postMessage drops
     * every message.
     */
    var signedInUser: User? = null
    var quizId: String? = null
    var pendingJob: Job? = null
    private var colorModeJob: Job? = null
    /**
     * Merged into the analytics metadata when a quiz is left; because the right-hand map wins, its
     * own "result" and "score" keys are replaced.
     */
    var extraParams: Map<String, String> = emptyMap()
    var systemDarkTheme: Boolean = false
        // The theme is sent again with the system's, which the screen knows only after init.
        set(value) { field = value; handleColorModeUpdates() }

    private val userProfileUseCase = useCases.userProfileUseCase
    private val progressUseCase = useCases.progressUseCase()
    private val sourceUseCase = useCases.sourceUseCase
    private val colorModeProvider = useCases.downloadsUseCase.repository
    private val settingsUseCase = useCases.settingsUseCase

    /**
     * Passed to every coroutine launched here, with this ViewModel wrapped as the callback.
     */
    private val exceptionHandler = exceptionHandlerProvider.create(ExceptionCallback(this))

    /**
     * Every update reads the current value and writes a copy, so while the value is null all
     * updates do nothing.
     */
    private val stateLiveData = MutableLiveData(AssessmentState(true, null, null, false))

    /**
     * Exposes the same mutable object, so callers can also write to it.
     */
    val uiState: MutableLiveData<AssessmentState> = stateLiveData

    init {
        // The first collector starts with systemDarkTheme false; setting the property restarts it.
        handleColorModeUpdates()
        // The quiz's messages are read for the signed-in user.
        viewModelScope.launch(exceptionHandler) { userProfileUseCase.observeUser().collect { signedInUser = it } }
    }

    // Returns the stored result of the quiz and the quiz's name from the course details.
    private suspend fun loadQuizResult(quizId: String) : Pair<String?, String?> {
        // If the source, the course or the course id is missing, the result is (null, null).
        val source = currentSource ?: return null to null
        val course = sourceUseCase.getCourse(source) ?: return null to null
        val courseId = course.courseInfo?.id ?: return null to null
        val result = progressUseCase.repository.getQuizResult(courseId, quizId)
        val details = progressUseCase.repository.getQuizzes(courseId)
        // Null when no quiz listed in the course details has a matching id.
        val quizName = details?.items?.firstOrNull { it.id == quizId }?.name
        return result to quizName
    }

    private fun updateDarkMode(darkMode: Boolean?) {
        val state = stateLiveData.value ?: return
        // A null argument keeps the current dark mode.
        stateLiveData.value = state.copy(darkMode = darkMode ?: state.darkMode)
    }

    private fun updateState(quizId: String? = null, result: String? = null, completed: Boolean? = null) {
        val state = stateLiveData.value ?: return
        // The result is replaced only when both quizId and result are non-null, so
        // updateState(completed = true) keeps the old result and sets only the completed flag.
        stateLiveData.value = state.copy(
            result = if (quizId != null && result != null) AssessmentState.Result(quizId, result) else state.result,
            isCompleted = completed ?: state.isCompleted
        )
    }

    private fun handleColorModeUpdates() {
        // Cancelling first leaves a single collector; otherwise each new systemDarkTheme would add
        // another one and send duplicate SET_THEME messages.
        colorModeJob?.cancel()
        colorModeJob = viewModelScope.launch(exceptionHandler) {
            val colorModeFlow = colorModeProvider.observeSettings()
                .map { preferences -> preferences.themeMode }
            // Each emitted theme mode sends one SET_THEME message, combined with whatever
            // systemDarkTheme holds at that moment.
            colorModeFlow.collect { selectedColorMode ->
                val theme = if (ThemeModes.isDark(selectedColorMode, systemDarkTheme)) "dark" else "light"
                val data = AssessmentApiMessageData(
                    id = assessmentApiMapper.idGenerator.next(),
                    messageType = "SET_THEME",
                    message = AssessmentApiMessageData.AssessmentApiMessage(
                        theme = theme
                    )
                )
                val json = assessmentApiMapper.moshi.adapter(AssessmentApiMessageData::class.java).toJson(data)
                val encoded = assessmentApiMapper.encoder.encode(json)
                messageQueue.push(encoded)
            }
        }
    }

    /**
     * The WebView calls this method on a background thread, so the work is moved to
     * viewModelScope, which runs on the main thread where LiveData values may be set.
     */
    @JavascriptInterface
    override fun postMessage(command: String, payload: String) {
        val signedInUser = signedInUser ?: return
        viewModelScope.launch(exceptionHandler) {
            // Only the command string is parsed; a null parse leads to NotHandled.
            val data = assessmentApiMapper.moshi.adapter(AssessmentApiMessageData::class.java).fromJson(command)
            val action = when(data?.messageType) {
                "API_IS_READY" -> AssessmentCommand.ApiReady
                "QUIZ_UPDATED" -> AssessmentCommand.QuizUpdated(assessmentApiMapper.toQuizResult(signedInUser, data?.message?.quiz))
                "LEAVE_QUIZ" -> AssessmentCommand.LeaveQuiz(assessmentApiMapper.toQuizResult(signedInUser, data?.message?.quiz))
                else -> AssessmentCommand.NotHandled
            }
            when(action) {
                AssessmentCommand.ApiReady -> {
                    updateDarkMode(false)
                    // With no quizId, readiness loads no stored result.
                    val quizId = quizId ?: return@launch
                    viewModelScope.launch(exceptionHandler) {
                        val (result, quizName) = loadQuizResult(quizId)
                        // The state's result changes only when a stored result exists.
                        updateState(quizId, result)
                    }
                }
                is AssessmentCommand.LeaveQuiz -> {
                    // The user is read fresh from the flow, and progress is saved only when both
                    // the user and the mapped quiz are present.
                    val user = userProfileUseCase.observeUser().firstOrNull()
                    val quiz = action.result
                    if (user != null && quiz != null) {
                        progressUseCase.saveQuizResult(user.id, quiz)
                    }
                    val summary = quiz?.summary
                    // The score is on a 0 to 100 scale: a passed quiz with score 85 is tagged
                    // completed with fraction 0.85, a passed 60 is tagged passed with fraction
                    // 0.6, and any failed quiz is tagged failed. A null score gives fraction 0.0.
                    val score = assessmentResultCalculator.score(summary?.points, summary?.maxPoints)
                    val scoreFraction = (score?.toDouble() ?: 0.0) / 100.0
                    val isQuizPassed = assessmentResultCalculator.passed(summary?.points, summary?.maxPoints)
                    val resultTag = if (isQuizPassed) {
                        if ((score ?: 0) >= 80) Strings.STRING_COMPLETED else Strings.STRING_PASSED
                    } else Strings.STRING_FAILED
                    val params = mapOf(
                        "result" to resultTag.toString(),
                        "score" to scoreFraction.toString()
                    )
                    analyticsTracker.track(
                        event = AnalyticsEvent(
                            type = EventCategoryTypes.Life,
                            trigger = EventActionTypes.EndInteraction,
                            location = listOf("quiz"),
                            metaData = extraParams + params
                        )
                    )
                    // Marks the state completed after the event is tracked, leaving the stored
                    // result as it was.
                    updateState(completed = true)
                }
                is AssessmentCommand.QuizUpdated -> {
                    // Uses the same save path as leaving a quiz, but sends no analytics and does
                    // not change the state.
                    val user = userProfileUseCase.observeUser().firstOrNull()
                    val quiz = action.result
                    if (user != null && quiz != null) {
                        progressUseCase.saveQuizResult(user.id, quiz)
                    }
                }
                AssessmentCommand.NotHandled -> {
                    logging.AppLogger.log("Command not handled yet $action $command")
                }
            }
        }
    }
}
