package bookutils

import model.Book

/** The reader opens a book only once its content is downloaded. */
fun isReaderSupported(book: Book): Boolean = book.primaryResource != null
