/*
 * Reads and writes BookUpdateResponseData as a JSON object with the single key "booksToUpdate",
 * passing its value to the adapter Moshi resolves for BooksToUpdateData. Other keys at this level
 * are skipped, so only that nested object reaches the result.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class BookUpdateResponseDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BookUpdateResponseData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("booksToUpdate")

  private val booksToUpdateDataAdapter: JsonAdapter<BookUpdateResponseData.BooksToUpdateData?> =
      moshi.adapter(BookUpdateResponseData.BooksToUpdateData::class.java, emptySet(),
      "booksToUpdate")

  public override fun fromJson(reader: JsonReader): BookUpdateResponseData {
    var booksToUpdate: BookUpdateResponseData.BooksToUpdateData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the key is missing, the result's booksToUpdate stays null, and a second occurrence
        // replaces the first.
        0 -> booksToUpdate = booksToUpdateDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BookUpdateResponseData(
        booksToUpdate = booksToUpdate
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BookUpdateResponseData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("booksToUpdate")
    booksToUpdateDataAdapter.toJson(writer, value_.booksToUpdate)
    writer.endObject()
  }

  /**
   * The capacity of 44 is 21 characters for "GeneratedJsonAdapter(", 22 for
   * "BookUpdateResponseData" and 1 for ')'.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("BookUpdateResponseData").append(')') }
}
