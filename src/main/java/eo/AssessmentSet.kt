package eo

/** A book's self-check quizzes, in the book's order. */
data class AssessmentSet(val items: List<Item>) {
    /** A quiz: [url] is its page. */
    data class Item(val id: String, val title: String?, val url: String)
}
