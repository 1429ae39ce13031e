/*
 * Merges the latest anchors with the busy and loading flags into one BookAnchorsState, marked busy
 * when either flag is true.
 */
package org.iu.learn.ui.bookreader

import jo.BookAnchors
import jo.BookAnchorsState

internal class BookAnchorsCombiner(private val model: BookReaderViewModel) {
    suspend operator fun invoke(anchors: BookAnchors, isBusy: Boolean, isLoading: Boolean) {
        model.updateState(bookAnchors = BookAnchorsState(0, anchors, isBusy || isLoading))
    }
}
