/*
 * Converts BookUpdateResponseData.BooksToUpdateData to and from a JSON object holding four lists
 * of BookData. All four keys share one List<BookData> adapter, obtained from Moshi at
 * construction, which converts each element with the adapter Moshi holds for BookData. fromJson
 * fills whichever keys appear and leaves the others null. toJson names the four keys in options
 * order and passes each list, null or not, to the shared adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class BookUpdateResponseData_BooksToUpdateDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BookUpdateResponseData.BooksToUpdateData>() {
  /**
   * Indices 0 to 3 map to the when branches in fromJson. selectName matches these strings exactly,
   * so the key read is "contentUpdateBook" exactly as written here.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentUpdateBook",
      "inProductionBooks", "noUpdateBooks", "technicalUpdateBooks")

  /**
   * The last argument only labels this lookup with the first field's name; the same adapter serves
   * all four fields.
   */
  private val listOfBookDataAdapter: JsonAdapter<List<BookData>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, BookData::class.java), emptySet(),
      "contentUpdateBook")

  public override fun fromJson(reader: JsonReader): BookUpdateResponseData.BooksToUpdateData {
    var contentUpdateBook: List<BookData>? = null
    var inProductionBooks: List<BookData>? = null
    var noUpdateBooks: List<BookData>? = null
    var technicalUpdateBooks: List<BookData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentUpdateBook = listOfBookDataAdapter.fromJson(reader)
        1 -> inProductionBooks = listOfBookDataAdapter.fromJson(reader)
        2 -> noUpdateBooks = listOfBookDataAdapter.fromJson(reader)
        3 -> technicalUpdateBooks = listOfBookDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BookUpdateResponseData.BooksToUpdateData(
        contentUpdateBook = contentUpdateBook,
        inProductionBooks = inProductionBooks,
        noUpdateBooks = noUpdateBooks,
        technicalUpdateBooks = technicalUpdateBooks
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: BookUpdateResponseData.BooksToUpdateData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentUpdateBook")
    listOfBookDataAdapter.toJson(writer, value_.contentUpdateBook)
    writer.name("inProductionBooks")
    listOfBookDataAdapter.toJson(writer, value_.inProductionBooks)
    writer.name("noUpdateBooks")
    listOfBookDataAdapter.toJson(writer, value_.noUpdateBooks)
    writer.name("technicalUpdateBooks")
    listOfBookDataAdapter.toJson(writer, value_.technicalUpdateBooks)
    writer.endObject()
  }

  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("BookUpdateResponseData.BooksToUpdateData")
      append(')') }
}
