/*
 * Models a book as the reader opens it, along with the anchors a user places in it. SourceId and
 * ContentId are inline value classes: at run time they are plain strings, yet the compiler keeps
 * the two ids from being swapped.
 */
package model

import org.iu.learn.data.local.model.TableOfContentsLocalData

/** The id of a book's source, the key its anchors are kept under. */
@JvmInline
value class SourceId(val value: String)

/** The id of a book's downloaded content, the name of its folder under files/books. */
@JvmInline
value class ContentId(val value: String)

/**
 * A book of the user's courses as the reader opens it. [primaryResource] is the folder that holds
 * the downloaded books (null while this one is not downloaded), [secondaryResource] the book's
 * self-check quizzes.
 */
data class Book(
    val sourceId: SourceId,
    val contentId: ContentId,
    val metadata: Metadata,
    val contentInfo: ContentInfo,
    val primaryResource: Resource?,
    val secondaryResource: Resource?,
    val tableOfContents: TableOfContentsLocalData?,
    val extension: String?,
) {
    data class Metadata(val title: String)

    data class ContentInfo(val version: String)

    /**
     * Resource only wraps an address. Which Book field holds it decides whether the address is the
     * books folder or the quizzes.
     */
    data class Resource(val url: String)
}

/** A place in a book: a bookmark, a highlight, a note or the reading position. */
data class BookAnchor(
    val anchorId: String,
    val sourceId: SourceId,
    val type: Type,
    val position: Position,
    val note: String?,
    val category: Category?,
    val selectedText: String?,
    val selectionType: String?,
    val bookData: String?,
) {
    /**
     * Every anchor carries a Position, whatever its type. note, category and the selection fields
     * are nullable for types that lack them.
     */
    enum class Type { BOOKMARK, HIGHLIGHT, NOTE, POSITION }

    enum class Category { NORMAL, PRACTICE, PRIORITY, UNCLEAR }

    /** [percent] is a fraction of the book; negative when unknown. */
    data class Position(val percent: Double, val unitIndex: Int?, val cycleIndex: Int?)
}

/** What the reader was configured with for a book's quizzes. */
data class ReaderConfig(val quizUrl: String?)
