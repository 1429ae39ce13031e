/*
 * Shapes Discovery's book cards into rows and keys them by section. Progress becomes a
 * CourseStatus through CourseStatus.of. toCards pads the last row to full width: five cards with
 * perRow 3 give [a, b, c] and [d, e, placeholder]. withSection then keys section 2's rows "2-0"
 * and "2-1". A perRow of 0 or less makes chunked throw IllegalArgumentException.
 */
package discovery

import content.CardRow
import content.ReadingCardItem
import domain.CourseStatus
import javax.inject.Inject
import model.ReadingState

/** Lays out Discovery's book cards. */
class DiscoveryViewDataMapper @Inject constructor() {
    /** Progress is a fraction from 0 to 1. */
    fun progressToCardProgressState(progress: Double): CourseStatus = CourseStatus.of(progress.toFloat())

    /** The cards in rows of [perRow]; the last row is filled up with [placeholder]s. */
    fun toCards(perRow: Int, placeholder: ReadingCardItem, cards: List<ReadingCardItem>): List<List<ReadingCardItem>> =
        cards.chunked(perRow) { row -> row + List(perRow - row.size) { placeholder } }

    /** The rows of section [section], keyed by section and row. */
    fun withSection(section: Int, rows: List<List<ReadingCardItem>>): List<CardRow> =
        rows.mapIndexed { index, cards -> CardRow("$section-$index", cards) }

    /**
     * placeholderCard is one shared instance with an empty id and date, reused for every padded
     * slot.
     */
    companion object {
        /** Fills a row; shows nothing. */
        val placeholderCard = ReadingCardItem(
            id = "",
            date = "",
            state = ReadingState.NOT_SAVED,
            displayProgress = false,
            courseProgress = null,
            courseProgressState = CourseStatus.NOT_STARTED,
        )
    }
}
