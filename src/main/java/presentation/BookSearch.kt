/*
 * Holds the book search panel's state: the query, a results title and results grouped under
 * per-lesson headers, each group split into cards. SearchMapper has no members.
 */
package presentation

import common.TitleText
import javax.inject.Inject

/** The book search's mapper; the view model groups the results itself. */
class SearchMapper @Inject constructor()

/**
 * What the book search panel shows: the query, a title (a placeholder until results arrive) and the
 * results under one header per lesson, a few to a card.
 */
data class SearchState(
    val expandAll: Boolean = false,
    val searchQuery: String = "",
    val resultsTitle: TitleText? = null,
    val isLoading: Boolean = false,
    val searchResults: Map<SearchHeader, List<SearchCard>> = emptyMap(),
)

/**
 * A lesson's header. It is also the key of its cards in SearchState.searchResults, and as a data
 * class it compares by every field, so headers that differ only in a label make separate groups.
 */
data class SearchHeader(
    val id: String,
    val title: TitleText?,
    val showMoreText: TitleText,
    val showLessText: TitleText,
    val expandable: Boolean,
)

/**
 * A card under a header; [items] keeps the order the results were put in.
 */
data class SearchCard(val id: String, val items: List<SearchResultItem>)

/** One place in the book the query was found: [anchorId] is where choosing it jumps to. */
data class SearchResultItem(
    val anchorId: String,
    val lessonTitle: TitleText?,
    val scriptIndex: TitleText?,
    val searchText: String,
    val highRelevance: Boolean,
)
