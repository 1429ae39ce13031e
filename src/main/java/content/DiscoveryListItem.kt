/*
 * Models the rows of the Discovery list as a sealed hierarchy that shares an id. A section groups
 * its cards into rows and carries both its collapse and expand labels along with its expanded
 * flag.
 */
package content

import common.TitleText

/** An entry of the Discovery list. */
sealed class DiscoveryListItem {
    abstract val id: String

    /** Stands where all content is filtered out. */
    data class EmptyItem(override val id: String) : DiscoveryListItem()

    /** The entry to the search, showing the query in force ([mode]; empty for none). */
    data class FilterItem(override val id: String, val mode: String) : DiscoveryListItem()

    /** A titled section of book cards in rows; collapsed, only the first row shows. */
    data class SectionItem(
        override val id: String,
        val header: TitleText,
        val collapseTitle: TitleText,
        val expandTitle: TitleText,
        val isExpandable: Boolean,
        val items: List<CardRow>,
        val isExpanded: Boolean,
    ) : DiscoveryListItem()
}

/** A row of cards of a section; [key] is unique in the list. */
data class CardRow(val key: String, val cards: List<ReadingCardItem>)
