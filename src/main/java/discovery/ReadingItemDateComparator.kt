/*
 * Orders reading items newest first by comparing date strings in reverse.
 */
package discovery

import model.ReadingItem

/** The newest first; dates are ISO, so they compare as text. */
class ReadingItemDateComparator : Comparator<ReadingItem> {
    override fun compare(first: ReadingItem, second: ReadingItem): Int = second.date.compareTo(first.date)
}
