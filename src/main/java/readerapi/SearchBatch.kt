package readerapi

import org.iu.learn.ui.bookreader.bookapi.ReaderApiData

/** One batch of the book page's search results; [isDone] marks the last batch of a search. */
data class SearchBatch(val items: List<ReaderApiData.AnchoredElement>, val isDone: Boolean)
