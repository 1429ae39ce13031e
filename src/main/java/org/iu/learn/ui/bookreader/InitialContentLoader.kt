/*
 * Holds a content id and params, then runs the reader model's initial content load with false.
 */
package org.iu.learn.ui.bookreader

import eo.ContentParams

internal class InitialContentLoader(
    private val model: BookReaderViewModel,
    private val contentId: String,
    private val params: ContentParams
) {
    suspend fun load() {
        model.loadInitialContent(contentId, params, false)
    }
}
