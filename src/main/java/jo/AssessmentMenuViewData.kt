/*
 * Holds the reader's quiz menu view data: the quiz items and their states.
 */
package jo

/** The reader's menu of the book's self-check quizzes ([menu], null until loaded) and what is chosen in it. */
data class AssessmentMenuViewData(val menu: Menu? = null, val state: MenuStateData? = null) {
    data class Menu(val items: List<Item>) {
        /** A quiz with the user's state in it; [score] in percent, null before a result. */
        data class Item(val id: String, val title: String, val url: String, val status: Status, val score: Int?)

        /**
         * AssessmentsMapper picks: NOT_STARTED without a stored result, IN_PROGRESS for an
         * unfinished attempt, else PASSED or FAILED by the calculator.
         */
        enum class Status { NOT_STARTED, IN_PROGRESS, PASSED, FAILED }
    }
}
