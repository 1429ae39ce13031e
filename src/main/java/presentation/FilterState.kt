/*
 * Holds a search filter's state: active, or a chosen book by source id and optional cycle.
 */
package presentation

/** A filter of the search; [Choice] is a book chosen among the results, at a cycle or (null) at its start. */
sealed class FilterState {
    object Active : FilterState()

    data class Choice(val sourceId: String, val bookId: String?) : FilterState()
}
