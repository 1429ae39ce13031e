/*
 * Backs the notes and highlights list of one book. It reads the course code from the saved state,
 * then finds the user and the book, and then follows the book's anchors, mapping each emission
 * into note groups by table of contents. The full grouping is kept in notesByGroup, and the state
 * holds a copy filtered by the selected group, so changing the filter only filters again and does
 * not reload. Every state change goes through updateState, which merges just the given fields into
 * the current state.
 */
package org.iu.learn.ui.bookreader

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.ExceptionHandlerProvider
import common.ValueHolder
import domain.CourseCode
import kotlinx.coroutines.launch
import presentation.GroupFilter
import presentation.NoteGroup
import presentation.NotesAndHighlightsState
import presentation.NotesMapper
import usecase.BookAnchorsUseCase
import usecase.BookUseCase
import usecase.UserProfileUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.first

@HiltViewModel class NotesAndHighlightsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    exceptionHandlerProvider: ExceptionHandlerProvider,
    private val notesMapper: NotesMapper,
    private val authenticationUseCase: UserProfileUseCase,
    private val bookAnchorsUseCase: BookAnchorsUseCase,
    private val bookUseCase: BookUseCase,
) : ViewModel() {

    /**
     * A missing "bookCourseCode" gives null; loadNotes then ends loading with an empty list.
     */
    private val courseCode = savedStateHandle.get<String>("bookCourseCode")?.let {
        CourseCode(it)
    }

    /**
     * Any failure in this view model's coroutines ends loading.
     */
    private val exceptionHandler = exceptionHandlerProvider.create { _, _ ->
        updateState(isLoading = false)
    }

    private val mutableState = MutableLiveData(NotesAndHighlightsState())
    val state: LiveData<NotesAndHighlightsState> = mutableState
    /**
     * Unfiltered groups from the latest anchors emission; onGroupSelected always filters from
     * here, never from the shown list.
     */
    private var notesByGroup = listOf<NoteGroup>()

    init {
        viewModelScope.launch(exceptionHandler) {
            loadNotes()
        }
    }

    /** Follows the book's notes and highlights; without a course code or book the list stays empty. */
    private suspend fun loadNotes() {
        val code = courseCode ?: return updateState(isLoading = false)
        // Only the current user is taken; later user changes do not restart the anchor stream.
        val user = authenticationUseCase.observeUser().first()
        val book = authenticationUseCase.getBook(code) ?: return updateState(isLoading = false)
        // collect suspends as long as the flow emits, so this load keeps running within
        // viewModelScope and updates the list on each change of the anchors.
        bookAnchorsUseCase.observeAnchors(user.id, book.sourceId).collect { anchors ->
            notesByGroup = notesMapper.toNoteGroups(anchors, book.tableOfContents)
            // Reading the group from state keeps a filter chosen before or between emissions
            // applied to new data.
            updateState(isLoading = false, notes = filterNotes(notesByGroup, state.value?.group))
        }
    }

    /** Shows only the notes and highlights of [group]; null shows all. */
    fun onGroupSelected(group: GroupFilter?) {
        updateState(notes = filterNotes(notesByGroup, group), newGroup = ValueHolder(group))
    }

    companion object {
        fun filterNotes(
            notes: List<NoteGroup>,
            groupFilter: GroupFilter?
        ): List<NoteGroup> {
            return if (groupFilter == null) {
                notes
            } else {
                // Each group keeps its title but only the matching notes and highlights. Groups
                // left with neither are dropped, so a chapter whose two notes all belong to
                // another group disappears from the list.
                notes.map {
                    NoteGroup(
                        title = it.title,
                        notes = it.notes.filter { note -> note.group == groupFilter },
                        highlights = it.highlights.filter { highlight -> highlight.group == groupFilter },
                    )
                }.filter {
                    (it.highlights + it.notes).isNotEmpty()
                }
            }
        }

        /**
         * A null argument keeps the current value. newGroup is wrapped so that
         * ValueHolder(null) can clear the filter, while a null newGroup leaves it as it is.
         */
        private fun NotesAndHighlightsViewModel.updateState(
            isLoading: Boolean? = null,
            notes: List<NoteGroup>? = null,
            newGroup: ValueHolder<GroupFilter?>? = null
        ) {
            // Nothing is set when the current value is null; it starts non-null from the
            // MutableLiveData constructor.
            mutableState.value?.also {
                mutableState.value = NotesAndHighlightsState(
                    isLoading = isLoading ?: it.isLoading,
                    notesByGroupList = notes ?: it.notesByGroupList,
                    group = if (newGroup != null) newGroup.value else it.group
                )
            }
        }

    }
}
