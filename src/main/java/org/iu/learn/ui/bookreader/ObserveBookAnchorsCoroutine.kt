/*
 * Builds the anchor stream for one content id and its params, dropping consecutive equal
 * annotation results, then combines it with the model's busy and loading states, so the reader
 * state updates on each change.
 */
package org.iu.learn.ui.bookreader

import eo.ContentParams
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

internal class ObserveBookAnchorsCoroutine(
    private val model: BookReaderViewModel,
    private val contentId: String,
    private val params: ContentParams
) {
    suspend fun run() {
        val anchors = MigrationResultFlow(
            model.annotationUseCase.provideAnnotations(contentId, params).distinctUntilChanged(),
            model
        )
        combine(anchors, model.busyState, model.loadingState, BookAnchorsCombiner(model)::invoke).collect()
    }
}
