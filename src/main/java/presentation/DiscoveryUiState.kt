/*
 * Holds the discovery search screen's state: loading and error flags, layout, query, download
 * progress, filters, the chosen selection, and the results by book plus the videos. shownBooks and
 * shownVideos work out, on each read, what the selection lets through, matching the selection's
 * type against ResultType names.
 */
package presentation

import domain.SearchResult

/**
 * What the discovery search shows: the query, loading or error, the results by book and the
 * videos, the filters (one per kind of result found) and the chosen one, which only lets its kind
 * of result through. [progressBars] holds the download progress of books by source id.
 */
data class DiscoveryUiState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isCompactLayout: Boolean = false,
    val searchQuery: String = "",
    val progressBars: Map<String, Int>? = null,
    val filters: MutableList<Filter> = mutableListOf(),
    val selection: Selection? = null,
    val books: List<BookResult> = emptyList(),
    val videos: List<SearchResult.VideoHit> = emptyList(),
) {
    /** The chosen filter; [type] is a [ResultType]'s name. */
    data class Selection(val id: String?, val label: String?, val type: String?)

    /** A kind of result, with how many were found. */
    data class Filter(val id: String, val type: ResultType, val count: Int)

    /** A book with what was found in it. */
    data class BookResult(val sourceId: String, val title: String, val isOnReadingList: Boolean, val hits: List<Hit>)

    /** A found passage, keyword or question, at a cycle of its book; [highlights] are the ranges of [text] that matched. */
    data class Hit(val type: ResultType, val cycleId: String?, val text: String, val highlights: List<IntRange>)

    /**
     * CYCLE, KEYWORD and QUESTION label the hits inside books, while VIDEO counts the separate
     * videos list.
     */
    enum class ResultType { CYCLE, KEYWORD, QUESTION, VIDEO }

    /** The books with the hits that the selection lets through; books left without hits are left out. */
    val shownBooks: List<BookResult>
        get() = selection?.type?.let { type ->
            books.map { book -> book.copy(hits = book.hits.filter { it.type.name == type }) }.filter { it.hits.isNotEmpty() }
        } ?: books

    /**
     * Videos show when there is no selection type or when it is VIDEO; any other type hides all of
     * them. With VIDEO chosen, shownBooks is empty, because the mapper never builds VIDEO hits.
     */
    val shownVideos: List<SearchResult.VideoHit>
        get() = if (selection?.type == null || selection.type == ResultType.VIDEO.name) videos else emptyList()
}
