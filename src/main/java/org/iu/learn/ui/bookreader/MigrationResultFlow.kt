/*
 * Presents a migration result flow as a flow of book anchors: collecting it collects the source
 * and converts each result through MigrationResultMapper.
 */
package org.iu.learn.ui.bookreader

import eo.MigrationResult
import jo.BookAnchors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MigrationResultFlow(
    private val source: Flow<MigrationResult>,
    private val model: BookReaderViewModel
) : Flow<BookAnchors> {
    override suspend fun collect(collector: FlowCollector<BookAnchors>) {
        source.collect(MigrationResultMapper(collector, model))
    }
}
