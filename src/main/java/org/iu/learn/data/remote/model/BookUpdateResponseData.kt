/*
 * Holds the reply's booksToUpdate object, whose four nullable lists of BookData sit under the keys
 * contentUpdateBook, inProductionBooks, noUpdateBooks and technicalUpdateBooks. Any list, or the
 * whole object, may be absent and then reads as null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookUpdateResponseData(
  @Json(name = "booksToUpdate")
    val booksToUpdate: BooksToUpdateData?
) {
  @JsonClass(generateAdapter = true)
  data class BooksToUpdateData(
    @Json(name = "contentUpdateBook")
        val contentUpdateBook: List<BookData>?,
    @Json(name = "inProductionBooks")
        val inProductionBooks: List<BookData>?,
    @Json(name = "noUpdateBooks")
        val noUpdateBooks: List<BookData>?,
    @Json(name = "technicalUpdateBooks")
        val technicalUpdateBooks: List<BookData>?
  )
}
