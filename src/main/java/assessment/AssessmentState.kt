/*
 * The quiz screen's state as one immutable value; a stored result pairs a quiz id with its saved
 * result text.
 */
package assessment

/**
 * What the quiz shows: [darkMode] (true until the page is ready), the stored [result] of the quiz,
 * the quiz's name and whether the user left it ([isCompleted]).
 */
data class AssessmentState(
    val darkMode: Boolean,
    val result: Result?,
    val quizName: String?,
    val isCompleted: Boolean,
) {
    data class Result(val quizId: String, val result: String)
}
