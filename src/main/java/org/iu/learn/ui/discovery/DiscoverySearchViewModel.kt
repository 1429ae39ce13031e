/*
 * Drives the discovery search screen: queries are trimmed, optionally debounced and searched in
 * one cancellable job, and the result is merged with the user's bookmarks, download progress and
 * screen configuration into a DiscoveryUiState posted through LiveData. Search state lives in
 * mutable fields that handleSearch and resetSearch overwrite, and publishState rebuilds the UI
 * state from them. Book taps either open a downloaded book or start its download, and closing
 * first clears a filter selection before leaving the screen.
 */
package org.iu.learn.ui.discovery

import analytics.AnalyticsTracker
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import command.DiscoveryCommand
import common.CommandSource
import common.CommandQueue
import common.ExceptionHandlerProvider
import core.ScreenConfiguration
import core.ScreenSize
import dagger.hilt.android.lifecycle.HiltViewModel
import domain.DiscoveryItem
import domain.SearchResult
import events.EventSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import layout.ScreenLayout
import navigation.NavigationCommand
import navigation.Navigator
import presentation.DiscoverySearchViewDataMapper
import presentation.DiscoveryUiState
import presentation.FilterState
import analytics.AnalyticsEvent
import usecase.UseCases
import javax.inject.Inject

@HiltViewModel
internal class DiscoverySearchViewModel @Inject constructor(
    private val eventSource: EventSource,
    private val commandQueue: CommandQueue<DiscoveryCommand>,
    private val discoverySearchViewDataMapper: DiscoverySearchViewDataMapper,
    private val navigation: Navigator,
    private val analyticsTracker: AnalyticsTracker,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel(), CommandSource<DiscoveryCommand> by commandQueue {
    private val exceptionHandler = exceptionHandlerProvider.create(null)
    private val searchUseCase = useCases.searchUseCase()
    private val bookmarkUseCase = useCases.bookmarkUseCase()
    private val historyUseCase = useCases.historyUseCase()
    private val filterUseCase = useCases.filterUseCase()
    private val downloadUseCase = useCases.downloadsUseCase
    private val progressUseCase = useCases.progressUseCase()
    private val userProfileUseCase = useCases.userProfileUseCase
    /**
     * Holds the only running search; each new query, short query or reset cancels it before
     * anything else is launched.
     */
    private var searchJob: Job? = null
    private var bookmarkedBooks: List<DiscoveryItem>? = null
    private var screenConfiguration = ScreenConfiguration(
        size = ScreenSize.COMPACT,
        isLandscape = false
    )
    private val downloadProgressMap = LinkedHashMap<String, Int>()
    private var filterState: FilterState.Active? = null
    private var searchResult: SearchResult? = null
    private var searchQuery: String? = null

    private val mutableUiState = MutableLiveData(DiscoveryUiState())
    val uiState: LiveData<DiscoveryUiState> = mutableUiState

    /**
     * postValue lets coroutines call this off the main thread, but uiState.value only shows a
     * posted value once the main thread applies it, so progressBars and selection come from the
     * last applied state.
     */
    private fun publishState() {
        mutableUiState.postValue(
            discoverySearchViewDataMapper.build(
                screenConfiguration = screenConfiguration,
                searchQuery = searchQuery,
                searchResult = searchResult,
                bookmarkedBooks = bookmarkedBooks,
                downloadProgressMap = downloadProgressMap,
                progressBars = uiState.value?.progressBars,
                selection = uiState.value?.selection
            )
        )
    }

    fun handleSearch(query: String, isDebounced: Boolean) {
        val trimmed = query.trim()
        // Comparing trimmed text makes " ab" after "ab" a no-op, so added whitespace never
        // restarts a search.
        if (trimmed == searchQuery) return
        searchQuery = trimmed
        // Short queries record the query, stop the running search, clear the search result and
        // publish without searching.
        if (trimmed.length < 2) {
            searchJob?.cancel()
            this.searchResult = null
            publishState()
            return
        }
        // The loading state is built directly, so it shows no results, filters, progress bars or
        // selection until the search finishes.
        mutableUiState.postValue(
            DiscoveryUiState(
                isLoading = true,
                isCompactLayout = ScreenLayout.isCompact(screenConfiguration),
                searchQuery = searchQuery ?: "",
                filters = mutableListOf(),
                selection = null
            )
        )
        searchJob?.cancel()
        searchJob = viewModelScope.launch(exceptionHandler) {
            // Debounce typed input before searching
            if (isDebounced) delay(300)
            // Analytics gets the query as passed in, untrimmed, and is sent after the 300 ms
            // debounce, so keystrokes whose job was cancelled are not tracked.
            analyticsTracker.track(
                AnalyticsEvent(
                    type = 6,
                    trigger = 11,
                    location = listOf("search"),
                    metaData = mapOf("query" to query)
                )
            )
            // Only the first emitted user is taken; with no user the job ends here and the loading
            // state stays posted.
            val currentUserId = userProfileUseCase.observeUser().first()?.id ?: return@launch
            val result = searchUseCase.repository.search(query = trimmed)
            if (result.isSuccess) {
                searchResult = result.data
                // collect suspends while the job lives, so each bookmark emission republishes the
                // state with the stored search result until the next query or a reset cancels this
                // job.
                val bookmarks = bookmarkUseCase.repository.observeBookmarks(currentUserId)
                bookmarkUseCase.refresh(currentUserId)
                bookmarks.collect { books ->
                    bookmarkedBooks = books
                    publishState()
                }
            } else {
                // On failure the state is built directly with isError set, keeping the selection
                // and merging current download progress into the previous progress bars.
                mutableUiState.postValue(
                    DiscoveryUiState(
                        isLoading = false,
                        isError = true,
                        isCompactLayout = ScreenLayout.isCompact(screenConfiguration),
                        searchQuery = trimmed,
                        progressBars = DiscoverySearchViewDataMapper.mergeProgress(
                            downloadProgressMap,
                            uiState.value?.progressBars
                        ),
                        filters = mutableListOf(),
                        selection = uiState.value?.selection
                    )
                )
            }
        }
    }

    /**
     * Result taps are tracked only while a query is stored. A downloaded book opens through
     * navigation with bookId and the source id; otherwise a download starts and this call does not
     * open the book.
     */
    fun onBookSelected(sourceIdString: String, bookId: String?, bookTitle: String) {
        val query = searchQuery
        if (query != null) {
            analyticsTracker.track(
                AnalyticsEvent(
                    type = 6,
                    trigger = 1,
                    location = listOf("search_result"),
                    metaData = mapOf(
                        "query" to query,
                        "type" to "book",
                        "id" to sourceIdString
                    )
                )
            )
        }
        val choice = FilterState.Choice(sourceIdString, bookId)
        val openBook: () -> Unit = {
            viewModelScope.launch(exceptionHandler) {
                navigation.navigate(
                    NavigationCommand(NavigationCommand.NavigationDestination.BOOK, bookId, sourceIdString)
                )
            }
        }
        viewModelScope.launch(exceptionHandler) {
            if (downloadUseCase.isDownloaded(sourceIdString)) {
                openBook()
            } else {
                downloadUseCase.download(choice, bookTitle)
            }
        }
    }

    fun resetSearch() {
        // Cancelling also stops the bookmark collection, so a finished search can no longer
        // republish its result; clearing searchQuery lets the same text search again.
        searchJob?.cancel()
        searchJob = null
        searchQuery = null
        this.searchResult = null
        // The bookmarked books stay; only the query and search result are cleared.
        mutableUiState.postValue(
            discoverySearchViewDataMapper.build(
                screenConfiguration = screenConfiguration,
                searchQuery = null,
                searchResult = null,
                bookmarkedBooks = bookmarkedBooks,
                downloadProgressMap = downloadProgressMap,
                progressBars = uiState.value?.progressBars,
                selection = uiState.value?.selection
            )
        )
    }

    fun onCloseSearchClicked() {
        // Closing works in two steps: with a selection set it only clears it; with none, or no
        // state yet, it resets the search and navigates back.
        val state = uiState.value
        if (state?.selection == null) {
            resetSearch()
            viewModelScope.launch(exceptionHandler) {
                navigation.navigate(
                    NavigationCommand(NavigationCommand.NavigationDestination.BACK)
                )
            }
        } else mutableUiState.postValue(state.copy(selection = null))
    }

    /**
     * Sets only the selection on the last applied state; the next publishState carries it over
     * until onCloseSearchClicked clears it.
     */
    fun applyFilter(id: String?, label: String?, filterType: String?) {
        mutableUiState.postValue(
            mutableUiState.value?.copy(
                selection = DiscoveryUiState.Selection(
                    id = id,
                    label = label,
                    type = filterType
                )
            )
        )
    }
}
