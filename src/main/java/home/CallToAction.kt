/*
 * Holds the home screen's read-book offer, or none when there is nothing to offer.
 */
package home

/** The home screen's offer to read a course's book, or none when the user has no course to offer. */
sealed class CallToAction {
    object None : CallToAction()

    /** [progress] is set only for a course part way through. */
    data class ReadBook(val courseName: String, val action: Action, val progress: Float?) : CallToAction()

    /**
     * HomeViewDataMapper picks READ_AGAIN when completed, CONTINUE with a last position, and START
     * otherwise.
     */
    enum class Action { START, CONTINUE, READ_AGAIN }
}
