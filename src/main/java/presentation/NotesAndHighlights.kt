/*
 * Groups a book's notes and highlights by chapter for the notes list. NotesMapper keeps only NOTE
 * and HIGHLIGHT anchors, sorts them by position, and assigns each to the table-of-contents section
 * whose numbering equals the anchor's unit index. It then splits every chapter into notes and
 * highlights, converting anchor categories to GroupFilter values. NotesAndHighlightsState holds
 * the result with a loading flag and the chosen filter.
 */
package presentation

import javax.inject.Inject
import model.BookAnchor
import org.iu.learn.data.local.model.TableOfContentsLocalData

/** The colours a highlight or note is filed under, one per anchor category. */
enum class GroupFilter { NORMAL, PRACTICE, PRIORITY, UNCLEAR }

/** A chapter's notes and highlights; [title] is null for anchors outside the table of contents. */
data class NoteGroup(val title: String?, val notes: List<Item>, val highlights: List<Item>) {
    /**
     * [group] comes from the anchor's category, and NORMAL is used when there is none.
     */
    data class Item(val anchorId: String, val text: String, val note: String?, val group: GroupFilter)
}

/** The notes and highlights list: the groups the filter [group] (null: all) lets through. */
data class NotesAndHighlightsState(
    val isLoading: Boolean = true,
    val notesByGroupList: List<NoteGroup> = emptyList(),
    val group: GroupFilter? = null,
)

/** Groups a book's notes and highlights by the chapter they lie in. */
class NotesMapper @Inject constructor() {
    /**
     * One group per chapter that holds a note or highlight, in the book's order, anchors outside
     * the chapters last; in each, the anchors in reading order. An anchor without a category counts
     * as NORMAL.
     */
    fun toNoteGroups(anchors: List<BookAnchor>, tableOfContents: TableOfContentsLocalData?): List<NoteGroup> {
        // A null table of contents gives no chapters, so every anchor ends up in the one untitled
        // group.
        val chapters = tableOfContents?.content?.sections.orEmpty()
        // indexOfFirst gives -1 when no section's numbering equals the unit index as text, so unit
        // 3 matches "3" but not "3." or "03". The sorted map puts -1 last by treating it as
        // Int.MAX_VALUE. Sorting before groupBy keeps each group in position order.
        return anchors
            .filter { it.type == BookAnchor.Type.NOTE || it.type == BookAnchor.Type.HIGHLIGHT }
            .sortedBy { it.position.percent }
            .groupBy { anchor -> chapters.indexOfFirst { it.numbering == anchor.position.unitIndex?.toString() } }
            .toSortedMap(compareBy { if (it < 0) Int.MAX_VALUE else it })
            .map { (chapter, items) ->
                NoteGroup(
                    title = chapters.getOrNull(chapter)?.title,
                    notes = items.filter { it.type == BookAnchor.Type.NOTE }.map { it.toItem() },
                    highlights = items.filter { it.type == BookAnchor.Type.HIGHLIGHT }.map { it.toItem() },
                )
            }
    }

    /**
     * A null selectedText becomes "". Every Category name must also be a GroupFilter constant,
     * since valueOf throws for an unknown name.
     */
    private fun BookAnchor.toItem() = NoteGroup.Item(
        anchorId = anchorId,
        text = selectedText.orEmpty(),
        note = note,
        group = category?.let { GroupFilter.valueOf(it.name) } ?: GroupFilter.NORMAL,
    )
}
