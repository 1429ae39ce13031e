/*
 * Converts each migration result into anchor items with the model's anchor mapper, wraps them in
 * BookAnchors and passes them downstream.
 */
package org.iu.learn.ui.bookreader

import eo.MigrationResult
import jo.BookAnchors
import kotlinx.coroutines.flow.FlowCollector

internal class MigrationResultMapper(
    private val collector: FlowCollector<BookAnchors>,
    private val model: BookReaderViewModel
) : FlowCollector<MigrationResult> {
    override suspend fun emit(value: MigrationResult) {
        model.bookAnchorMapper.mapToBookAnchorItems(value).let(::BookAnchors).let {
            collector.emit(it)
        }
    }
}
