/*
 * Only the exact string "book_call" triggers handleBookCall, and only when the model has a book
 * course; other values, including null, are ignored.
 */
package org.iu.learn.ui.bookreader

import kotlinx.coroutines.flow.FlowCollector

internal class BookCallCollector(private val model: BookReaderViewModel) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if ((value as? String)?.equals("book_call") == true) {
            model.bookCourse?.let { bookCourse ->
                model.handleBookCall(bookCourse)
            }
        }
    }
}
