/*
 * Searches the open book through a bridge adapter and turns the streamed results into grouped
 * cards. onSearch clears the old results, marks loading and sends a search message. The collector
 * started in init appends each incoming batch and publishes only when a batch reports it is done.
 * publishResults maps the collected elements into items, groups them by lesson and splits each
 * lesson into cards, with a header saying whether the lesson can be expanded.
 */
package org.iu.learn.ui.bookreader

import analytics.AnalyticsTracker
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydero.R
import common.ExceptionHandlerProvider
import common.TitleText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import bridge.BridgeMessage
import kotlinx.coroutines.launch
import org.iu.learn.ui.bookreader.bookapi.ReaderApiData
import presentation.SearchCard
import presentation.SearchHeader
import presentation.SearchMapper
import presentation.SearchResultItem
import presentation.SearchState
import readerapi.BookApiAdapter
import readerapi.BookApiAdapterRegistry

@HiltViewModel class SearchViewModel @Inject constructor(
    private val searchMapper: SearchMapper,
    private val analyticsTracker: AnalyticsTracker,
    bookApiAdapterRegistry: BookApiAdapterRegistry,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel() {
    private var expandAll = false
    private val mutableState: MutableLiveData<SearchState> = MutableLiveData(
        SearchState()
    )
    val state: LiveData<SearchState> = mutableState
    private var isLoading = false
    private var searchQuery: String = ""
    private val exceptionHandler = exceptionHandlerProvider.create(null)

    /**
     * Null means no search has run yet or a new one just began, and the placeholder title is
     * shown. A non-null list, even an empty one, shows the count.
     */
    private var results: MutableList<ReaderApiData.AnchoredElement>? = null
    private val bookApiAdapter: BookApiAdapter = bookApiAdapterRegistry.createBridge()

    private var trackingProperties: Map<String, String> = emptyMap()

    init {
        viewModelScope.launch(exceptionHandler) {
            // One collector serves every search; each query's batches arrive here, not as a result
            // of onSearch.
            bookApiAdapter.search().collect { batch ->
                results?.addAll(batch.items) ?: run {
                    results = batch.items.toMutableList()
                }
                // Earlier batches only accumulate, so the screen changes once per search, when
                // loading ends.
                if (batch.isDone) {
                    isLoading = false
                    publishResults()
                }
            }
        }
    }

    /** Searches the open book for [query]; earlier results are dropped and the new ones load. */
    fun onSearch(query: String) {
        searchQuery = query
        isLoading = true
        // Clearing results makes publishResults show the placeholder with loading on until the
        // done batch arrives.
        results = null
        publishResults()
        bookApiAdapter.send(BridgeMessage.Search(query))
    }

    companion object {
        private fun SearchViewModel.publishResults() {
            // Fields are copied into locals, which lets the null check on results smart-cast
            // inside the builder.
            val searchQuery = this.searchQuery
            val results = this.results
            val expandAll = this.expandAll
            val isLoading = this.isLoading
            // Number of results grouped into one card
            val chunkSize = if (expandAll) 3 else 2
            mutableState.value = if (results != null) {
                SearchState(
                    expandAll = expandAll,
                    searchQuery = searchQuery,
                    resultsTitle = TitleText(
                        R.string.bookSearch_results_text, listOf("${results.size}")
                    ),
                    isLoading = isLoading,
                    searchResults = results.mapNotNull {
                        // A null or blank id makes mapNotNull drop the element, though the title
                        // above counts all results. Unit 0 gives the prelims title, unit 3 the
                        // header with "3", and unit 3 with cycle 2 gives the script index "3.2".
                        // Elements without a unit share the null lesson key and form one group of
                        // their own.
                        SearchResultItem(
                            anchorId = it.id?.takeUnless { id -> id.isBlank() } ?: return@mapNotNull null,
                            lessonTitle = it.location?.unitIndex?.toInt()?.let { unitIndex ->
                                if (unitIndex == 0) {
                                    TitleText(R.string.bookSearch_lesson_prelims)
                                } else {
                                    TitleText(
                                        R.string.bookSearch_lesson_headerText,
                                        listOf("$unitIndex")
                                    )
                                }
                            },
                            scriptIndex = it.location?.unitIndex?.let { index ->
                                it.location?.cycleIndex?.let { cycle ->
                                    TitleText(
                                        R.string.bookSearch_script_indexText,
                                        listOf("${index.toInt()}.${cycle.toInt()}")
                                    )
                                }
                            },
                            searchText = it.text?.selectedContent ?: "",
                            highRelevance = true
                        )
                    }.groupBy { it.lessonTitle }
                        .mapKeys { entry ->
                            SearchHeader(
                                id = "org.iu.learn.ui.bookreader.HEADER" + entry.key.toString(),
                                title = entry.key,
                                showMoreText = TitleText(R.string.expandableText_collapse),
                                showLessText =
                                TitleText(
                                    R.string.expandableText_expandTemplate,
                                    listOf(
                                        "${entry.value.size - chunkSize}"
                                    )
                                ),
                                expandable = entry.value.size > chunkSize
                            )
                        }.mapValues { entry ->
                            entry.value.chunked(chunkSize)
                                .mapIndexed { index, items ->
                                    SearchCard(
                                        id = "org.iu.learn.ui.bookreader.CARDS" + entry.key.id + index,
                                        items = items
                                    )
                                }
                        }
                )
            } else {
                // Without a results list, no query or items are set, only the placeholder title
                // and the loading flag.
                SearchState(
                    expandAll = expandAll,
                    resultsTitle = TitleText(R.string.bookSearch_results_placeholder),
                    isLoading = isLoading
                )
            }
        }
    }
}
