/*
 * Sends one message through the model's book API adapter with the flag, the resolved message, and
 * the book's content params and source id, which are null without book info.
 */
package org.iu.learn.ui.bookreader

internal class PostMessageCoroutine(
    private val model: BookReaderViewModel,
    private val message: String
) {
    suspend fun run() {
        val bookInfo = model.bookInfo
        val sourceId = bookInfo?.details?.source?.id
        val params = bookInfo?.contentParams
        val flag = model.messageFlag
        val bookApiAdapter = model.bookApiAdapter
        bookApiAdapter.send(
            message,
            flag,
            model.resolveMessage(),
            params,
            sourceId
        )
    }
}
