/*
 * Loads the signed-in user's reading list, reading progress and courses and turns them into the
 * filtered, sectioned list state shown on the discovery screen. Construction starts loadContent,
 * whose job combines three flows; each combined emission writes readingProgressMap, readingItems
 * and areaOfCompetences and then calls buildContent, which reads those fields together with
 * searchQuery and isCompact. The result reaches the UI through updateState and uiStateLiveData. A
 * failed load while offline waits for connectivity and then reruns loadContent, and the filter
 * item navigates to the search screen.
 */
package org.iu.learn.ui.discovery

import analytics.AnalyticsTracker
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydero.R
import common.ValueHolder
import common.ExceptionHandlerProvider
import common.TitleText
import dagger.hilt.android.lifecycle.HiltViewModel
import connectivity.isOnline
import content.ContentRepository
import content.DiscoveryListItem.EmptyItem
import content.DiscoveryListItem.FilterItem
import content.DiscoveryListItem.SectionItem
import content.ReadingCardItem
import discovery.DiscoveryContent
import discovery.DiscoveryUiState
import discovery.DiscoveryViewDataMapper
import discovery.ReadingItemDateComparator
import filter.ContentFilter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import model.ProgressKey
import model.ReadingItem
import model.SnackbarError
import navigation.NavigationCommand
import navigation.Navigator
import network.Result
import usecase.CoursesUseCase
import usecase.NetworkStatusUseCase
import usecase.ProgressUseCase
import usecase.ReadingListUseCase
import usecase.SessionUseCase
import usecase.SettingsUseCase
import usecase.UseCases
import usecase.UserProfileUseCase
import javax.inject.Inject

/**
 * Hilt injects the mapper, filter, repository, navigator and tracker; the use cases are taken from
 * the single UseCases bundle when the view model is constructed.
 */
@HiltViewModel
class DiscoveryViewModel @Inject constructor(
    private val discoveryViewDataMapper: DiscoveryViewDataMapper,
    private val contentFilter: ContentFilter,
    private val contentRepository: ContentRepository,
    private val navigation: Navigator,
    private val analyticsTracker: AnalyticsTracker,
    useCases: UseCases,
    exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel() {

    private val progressUseCase: ProgressUseCase = useCases.progressUseCase()
    private val readingListUseCase: ReadingListUseCase = useCases.readingListUseCase()
    private val coursesUseCase: CoursesUseCase = useCases.coursesUseCase()
    private val sessionUseCase: SessionUseCase = useCases.sessionUseCase
    private val userProfileUseCase: UserProfileUseCase = useCases.userProfileUseCase
    private val networkStateUseCase: NetworkStatusUseCase = useCases.networkStatusUseCase
    private val settingsUseCase: SettingsUseCase = useCases.settingsUseCase

    /**
     * The initial value is never null, so updateState always has a state to merge into; the screen
     * starts out refreshing but not loading.
     */
    private val uiState =
        MutableLiveData(
            DiscoveryUiState(
                isLoading = false,
                errorMessageId = null,
                showNotice = false,
                content = DiscoveryContent(),
                isRefreshing = true
            )
        )
    /**
     * This exposes the same MutableLiveData instance, so each value set in updateState is what
     * observers receive.
     */
    val uiStateLiveData = uiState

    private var searchQuery: String? = null
    private var isCompact = false
    var readingItems: List<ReadingItem>? = null
    var areaOfCompetences: Map<String, List<ReadingItem>>? = null
    /**
     * Entries are keyed by course id and are only added or overwritten, so progress from earlier
     * loads stays until a newer value replaces it.
     */
    val readingProgressMap: MutableMap<ProgressKey, Double> = mutableMapOf()
    /**
     * loadContent cancels the previous job before starting a new one, so only one collection runs
     * at a time.
     */
    var loadContentJob: Job? = null
    var loadCoursesJob: Job? = null

    private val coroutineExceptionHandler = exceptionHandlerProvider.create(null)

    // LiveData as State
    private val courseProgressMap: MutableMap<String, Float> = mutableMapOf()
    /**
     * The LiveData starts with a copy of courseProgressMap, so later changes to that map do not
     * reach it.
     */
    private val progressState = MutableLiveData<Map<String, Float>>(courseProgressMap.toMutableMap())
    val progressLiveData = progressState

    /**
     * Merges into the current state: each null argument keeps the existing value, so callers pass
     * only the fields they change.
     */
    private fun updateState(
        isLoading: Boolean? = null,
        message: ValueHolder<Int?>? = null,
        showNotice: Boolean? = null,
        isRefreshing: Boolean? = null,
        content: DiscoveryContent? = null
    ) {
        val state = uiState.value
        state?.let {
            uiState.value = DiscoveryUiState(
                isLoading = isLoading ?: state.isLoading,
                // a passed message replaces the current one, even when it holds no id
                errorMessageId = if (message != null) message.value else state.errorMessageId,
                showNotice = showNotice ?: state.showNotice,
                isRefreshing = isRefreshing ?: state.isRefreshing,
                content = content ?: state.content
            )
        }
    }

    fun buildContent(): DiscoveryContent {
        // A null query keeps the full list; otherwise an item stays when its reading id or date
        // contains the query, ignoring case, so "ab" matches the id "xAbc".
        val filteredReadingItems =
            searchQuery?.let { query ->
                readingItems?.filter {
                    it.reading.id.contains(query, ignoreCase = true) ||
                        it.date.contains(query, ignoreCase = true)
                }
            } ?: readingItems
        // Filtering keeps every area key, even when its list becomes empty; those empty areas
        // produce no section further down.
        val filteredAreaOfCompetences = searchQuery?.let { query ->
            areaOfCompetences?.mapValues { entry ->
                entry.value.filter {
                    it.reading.id.contains(query, ignoreCase = true) ||
                        it.date.contains(query, ignoreCase = true)
                }
            }
        } ?: areaOfCompetences

        val collapseTitle = R.string.expandableText_collapse
        val expandTitle = R.string.expandableText_expandTemplate
        val readingSection = filteredReadingItems?.let {
            // Cards shown before expanding: 3 in compact mode, otherwise 2. With 5 readings in
            // normal mode remainingItems is 3, so the section is expandable and the expand title
            // gets "3"; with 1 reading it is -1 and the section cannot expand.
            val reducedItems = if (isCompact) 3 else 2
            val remainingItems = it.size - reducedItems

            val readings = it.map {
                val progress = readingProgressMap[ProgressKey(it.reading.id)] ?: 0.0

                // A missing progress entry and a stored 0.0 are treated alike: courseProgress
                // becomes null, while the progress state is still mapped from 0.0.
                ReadingCardItem(
                    id = it.reading.id,
                    date = it.date,
                    state = it.readingState,
                    displayProgress = true,
                    courseProgress = progress.takeIf { it != 0.0 },
                    courseProgressState = discoveryViewDataMapper.progressToCardProgressState(
                        progress
                    )
                )
            }.takeIf { it.isNotEmpty() }

            // The reading list is section 0; area sections use their index plus one, so they are
            // numbered from 1.
            val currentSection = 0

            // An empty filtered list leaves readingSection null, so no reading list header is
            // shown.
            readings?.let {
                val cards = discoveryViewDataMapper.toCards(
                    reducedItems,
                    DiscoveryViewDataMapper.placeholderCard,
                    readings
                )
                SectionItem(
                    id = "org.iu.learn.ui.discovery.HEADER" + "readingList",
                    header = TitleText(R.string.readingList_title),
                    collapseTitle = TitleText(collapseTitle),
                    expandTitle = TitleText(expandTitle, listOf(remainingItems.toString())),
                    isExpandable = remainingItems > 0,
                    items = discoveryViewDataMapper.withSection(currentSection, cards),
                    isExpanded = false
                )
            }
        }

        // The filter item is always the first entry, even when everything else is filtered out.
        val filterItem = FilterItem(
            id = "org.iu.learn.ui.discovery.FILTER",
            mode = searchQuery ?: ""
        )

        // toSortedMap orders the areas by their names' natural string order, so sections keep a
        // stable order between builds. Readings inside an area are sorted with
        // ReadingItemDateComparator before they become cards.
        val areaOfCompetenceSection = filteredAreaOfCompetences?.let { content ->
            content.toSortedMap().entries.mapIndexed { index, (areaOfCompetence, readings) ->
                val sortedReadings = readings.sortedWith(ReadingItemDateComparator())
                val reducedItems = if (isCompact) 3 else 2
                val remainingItems = sortedReadings.size - reducedItems

                val readings = sortedReadings.map {
                    val progress = readingProgressMap[ProgressKey(it.reading.id)] ?: 0.0

                    ReadingCardItem(
                        id = it.reading.id,
                        date = it.date,
                        state = it.readingState,
                        displayProgress = true,
                        courseProgress = progress.takeIf { it != 0.0 },
                        courseProgressState = discoveryViewDataMapper.progressToCardProgressState(
                            progress
                        )
                    )
                }.takeIf { it.isNotEmpty() }


                // An area with no readings after filtering yields null here, and filterNotNull
                // drops it from the list.
                readings?.let {
                    val cards = discoveryViewDataMapper.toCards(
                        reducedItems,
                        DiscoveryViewDataMapper.placeholderCard,
                        readings
                    )
                    SectionItem(
                        id = "org.iu.learn.ui.discovery.HEADER" + areaOfCompetence,
                        header = TitleText(text = areaOfCompetence),
                        collapseTitle = TitleText(collapseTitle),
                        expandTitle = TitleText(expandTitle, listOf(remainingItems.toString())),
                        isExpandable = remainingItems > 0,
                        items = discoveryViewDataMapper.withSection(index + 1, cards),
                        isExpanded = false
                    )
                }
            }
        }?.filterNotNull() ?: emptyList()

        val items = buildList {
            add(filterItem)
            // True when there is no reading section and no area section, including when no data
            // has loaded yet.
            val allContentFilteredOut =
                readingSection == null && areaOfCompetenceSection.isEmpty()
            if (allContentFilteredOut) {
                add(
                    EmptyItem(
                        "org.iu.learn.ui.discovery.ALL_CONTENT_FILTERED_OUT"
                    )
                )
            } else {
                readingSection?.let { add(it) }
                addAll(areaOfCompetenceSection)
            }
        }

        // The key depends only on the item count, e.g. filter plus two sections gives
        // "discoveryKey3"; it changes only when the number of items changes.
        return DiscoveryContent(
            key = "discoveryKey" + items.size,
            items = items
        )
    }

    fun isOnline(): Boolean {
        // Reads the network state flow's current value, so the answer is a snapshot at the moment
        // of the call.
        return networkStateUseCase.state.value.isOnline()
    }

    // Initialize
    init {
        // Loading starts as soon as the view model is created, before any screen asks for it.
        loadContent()

        viewModelScope.launch(coroutineExceptionHandler) {
        }
    }

    fun loadContent() {
        // Data cached from an earlier load is shown at once while the refresh runs; without it the
        // loading indicator is shown. Either way ValueHolder(null) clears any old error id.
        if (areaOfCompetences != null) {
            updateState(
                isLoading = false,
                message = ValueHolder(null),
                content = buildContent()
            )
        } else {
            updateState(
                isLoading = true,
                message = ValueHolder(null)
            )
        }

        loadContentJob?.cancel()
        loadContentJob = viewModelScope.launch(coroutineExceptionHandler) {
            // If there is no user or the user has no id, the job ends and the state keeps whatever
            // loading flag was just set.
            val userData = userProfileUseCase.observeUser().first() ?: return@launch
            val userId = userData.id ?: return@launch

            val readingListFlow = readingListUseCase.getReadingList(userId)
            // The flow is obtained before refresh is requested, so the refreshed list can arrive
            // through it.
            readingListUseCase.refresh(userId)
            // Shared in this load's scope, so the next load stops it.
            val progresses =
                progressUseCase.progressFlow()
                    .shareIn(this, SharingStarted.Lazily)

            // combine emits only after all three flows have emitted once, then again on each new
            // value; collect keeps this job running until the next load cancels it.
            combine(
                readingListFlow,
                progresses,
                coursesUseCase.getCourses(userId),
            ) { readingList, progressResult, coursesInProgress ->
                coursesInProgress.map {
                    // Progress is stored under the course id, and buildContent looks it up with
                    // the reading id, so a card shows progress only when the two ids are equal.
                    val readingProgressKey = ProgressKey(it.course.id)
                    readingProgressMap.put(
                        key = readingProgressKey,
                        value = it.courseProgress.progress
                    )
                }

                this@DiscoveryViewModel.readingItems = readingList

                // Only a success replaces the areas; an error keeps the previously loaded areas so
                // they stay on screen.
                when (val response = progressResult.result) {
                    is Result.Success -> areaOfCompetences = response.value
                    is Result.Error -> {
                        // With old data still showing, the failure is reported as a snackbar
                        // instead of replacing the content.
                        if (areaOfCompetences != null) {
                            val messageId =
                                if (isOnline()) R.string.error_goneWrongRetry_text else R.string.discovery_loadCourses_offlineMessage
                            sessionUseCase.reportError(SnackbarError.Message("discovery_call", messageId))
                        }

                        if (!isOnline()) {
                            // reload once the connection is back
                            loadCoursesJob?.cancel()
                            // This job is launched in viewModelScope rather than in the load job,
                            // so it is not cancelled when loadContent cancels loadContentJob.
                            loadCoursesJob = viewModelScope.launch {
                                // Suspends until the network state first reports online, then
                                // triggers a full reload.
                                networkStateUseCase.state.first { it.isOnline() }
                                loadContent()
                            }
                        }
                    }
                    else -> {}
                }

                // A full-screen message appears only when no areas have ever loaded: the offline
                // text when offline, the retry text otherwise; with areas present the error is
                // cleared.
                val errorMessage: ValueHolder<Int?> = if (areaOfCompetences == null) {
                    if (!isOnline()) {
                        ValueHolder(R.string.discovery_loadCourses_offlineMessage)
                    } else {
                        ValueHolder(R.string.error_goneWrongRetry_text)
                    }
                } else ValueHolder(null)

                updateState(
                    isLoading = false,
                    message = errorMessage,
                    isRefreshing = false,
                    content = buildContent()
                )
            }.collect()
        }
    }

    /** The list's filter item opens the search. */
    fun onFilterClicked() {
        // Navigation runs in viewModelScope under the shared exception handler, so it is tied to
        // this view model's lifetime.
        viewModelScope.launch(coroutineExceptionHandler) {
            navigation.navigate(NavigationCommand(NavigationCommand.NavigationDestination.DISCOVERY_SEARCH))
        }
    }
}
