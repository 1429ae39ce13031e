/*
 * Forwards every content item from a flow straight into the reader model's book content.
 */
package org.iu.learn.ui.bookreader

import ko.ContentItem
import kotlinx.coroutines.flow.FlowCollector

internal class BookContentCollector(private val model: BookReaderViewModel) : FlowCollector<ContentItem> {
    override suspend fun emit(value: ContentItem) {
        model.updateBookContent(value)
    }
}
