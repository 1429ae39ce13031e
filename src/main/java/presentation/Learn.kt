/*
 * Defines the learn tab's contract: the taps it reports through LearnActions, the state it draws
 * and the mapper that builds its content. LearnViewDataMapper takes the table of contents'
 * sections and the book's audio cycles and turns them into sections of visible cycles, each
 * numbered in its title and flagged when it has audio. MediaState holds the audio cycle the mini
 * player offers.
 */
package presentation

import javax.inject.Inject
import org.iu.learn.data.local.model.BookLocalData
import org.iu.learn.data.local.model.TableOfContentsLocalData

/** What the user does on the learn tab. */
interface LearnActions {
    /** A cycle of the book was tapped. */
    fun onSectionTitleClicked(cycleId: String)

    /** The audio of a cycle was tapped. */
    fun onAudioItemClicked(mediaId: String)

    /** The button that downloads the book, or opens it once downloaded, was tapped. */
    fun onBookActionButtonClicked()
}

/** The learn tab: the book's sections and cycles, and the audio offered in its mini player. */
data class LearnUiState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isContentVisible: Boolean = false,
    val content: LearnContent? = null,
    val mediaState: MediaState? = null,
) {
    /** The book's sections (units), each with its cycles. */
    data class LearnContent(val sections: List<Section>) {
        /**
         * [title] already carries the section's numbering, when it has one.
         */
        data class Section(val id: String, val title: String, val cycles: List<Cycle>)

        /** A cycle; [hasAudio] when it can be listened to. */
        data class Cycle(val id: String, val title: String, val hasAudio: Boolean)
    }
}

/** The audio cycle the learn tab's mini player offers. */
data class MediaState(val learnItem: BookLocalData.Audio.Cycle)

/**
 * Builds LearnContent from the table of contents and the audio cycles; it holds no state.
 */
class LearnViewDataMapper @Inject constructor() {
    /** The sections with their visible cycles, each titled with its numbering when it has one. */
    fun map(
        sections: List<TableOfContentsLocalData.Sections.Section>,
        learnItems: List<BookLocalData.Audio.Cycle>,
    ): LearnUiState.LearnContent {
        // A set, so each entry's audio check is a single lookup. A cycle has audio when an audio
        // cycle shares its id.
        val audioCycles = learnItems.map { it.cycleId }.toSet()
        // Sections are not filtered by visibility, only their entries are. A section with null
        // entries gets an empty cycle list.
        return LearnUiState.LearnContent(
            sections.map { section ->
                LearnUiState.LearnContent.Section(
                    section.id,
                    title(section.numbering, section.title),
                    section.entries.orEmpty().filter { it.isVisible }.map { entry ->
                        LearnUiState.LearnContent.Cycle(entry.id, title(entry.numbering, entry.title), entry.id in audioCycles)
                    },
                )
            }
        )
    }

    /**
     * Numbering "2.1" and title "Intro" give "2.1 Intro"; a null or blank numbering leaves just
     * "Intro".
     */
    private fun title(numbering: String?, title: String) = if (numbering.isNullOrBlank()) title else "$numbering $title"
}
