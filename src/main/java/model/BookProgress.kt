/*
 * Pairs the book the reader shows with its self-check quizzes, each with its page address.
 */
package model

/** The self-check quizzes of the book the reader shows; null [quizzes] when the book has none. */
data class BookProgress(val sourceId: SourceId, val quizzes: QuizList?)

/** A book's quizzes, each with the address of its page. */
data class QuizList(val items: List<Item>) {
    data class Item(val id: String, val name: String?, val url: String)
}
