/*
 * Converts a ReaderApiData.TextSelected, which wraps one nullable "text" object, to and from JSON.
 * The nested object goes to the ReaderApiData.Text adapter in both directions. The single key is
 * optional: bit 0 of a mask records whether it was read. That bit chooses between the primary
 * constructor and a cached default-argument constructor.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_TextSelectedJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReaderApiData.TextSelected>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text")

  private val textAdapter: JsonAdapter<ReaderApiData.Text> =
      moshi.adapter(ReaderApiData.Text::class.java, emptySet(), "text")

  @Volatile
  private var constructorRef: Constructor<ReaderApiData.TextSelected>? = null

  override fun fromJson(reader: JsonReader): ReaderApiData.TextSelected {
    var text: ReaderApiData.Text? = null
    reader.beginObject()
    // Only bit 0 is used here. It is cleared when "text" is read, even when the value is an
    // explicit JSON null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = textAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is -1 with bit 0 cleared, meaning "text" was present. {} skips this branch and reaches
    // the reflective path below with bit 0 set, so text takes the class's default.
    if (mask0 == 0xfffffffe.toInt()) {
      return ReaderApiData.TextSelected(
        text = text
      )
    }
    // The lookup runs only for the first object that lacks "text"; the volatile field keeps the
    // constructor for later reads.
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: ReaderApiData.TextSelected::class.java.getDeclaredConstructor(
        ReaderApiData.Text::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        text,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReaderApiData.TextSelected?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    textAdapter.toJson(writer, value_.text)
    writer.endObject()
  }

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("ReaderApiData.TextSelected").append(')') }
}
