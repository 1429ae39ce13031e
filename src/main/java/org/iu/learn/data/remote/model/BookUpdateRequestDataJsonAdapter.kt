/*
 * Reads and writes BookUpdateRequestData as a JSON object with one key, "downloadedBooks". The
 * list adapter is obtained from Moshi once for List<DownloadedBookData>, so each element goes
 * through the adapter Moshi resolves for that element type. fromJson keeps only that key and skips
 * the rest. toJson names the key every time and passes the list, null or not, to the list adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class BookUpdateRequestDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BookUpdateRequestData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("downloadedBooks")

  private val listOfDownloadedBookDataAdapter: JsonAdapter<List<BookUpdateRequestData.DownloadedBookData>?>
      = moshi.adapter(Types.newParameterizedType(List::class.java,
      BookUpdateRequestData.DownloadedBookData::class.java), emptySet(), "downloadedBooks")

  public override fun fromJson(reader: JsonReader): BookUpdateRequestData {
    var downloadedBooks: List<BookUpdateRequestData.DownloadedBookData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "downloadedBooks" key overwrites the earlier list, and if the key never
        // appears the result holds null.
        0 -> downloadedBooks = listOfDownloadedBookDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BookUpdateRequestData(
        downloadedBooks = downloadedBooks
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BookUpdateRequestData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("downloadedBooks")
    listOfDownloadedBookDataAdapter.toJson(writer, value_.downloadedBooks)
    writer.endObject()
  }

  /**
   * The capacity of 43 is 21 characters for "GeneratedJsonAdapter(", 21 for
   * "BookUpdateRequestData" and 1 for ')'.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("BookUpdateRequestData").append(')') }
}
