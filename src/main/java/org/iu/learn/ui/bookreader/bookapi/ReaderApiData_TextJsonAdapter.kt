/*
 * Converts a ReaderApiData.Text, made of two nullable strings "selectionType" and
 * "selectedContent", to and from JSON. Reading records in a bit mask which keys appeared. When
 * both appeared the primary constructor runs; otherwise Kotlin's default-argument constructor,
 * found by reflection once and cached, fills the absent ones from the class's defaults. Writing
 * always emits both keys through one shared String adapter.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReaderApiData_TextJsonAdapter(moshi: Moshi) : JsonAdapter<ReaderApiData.Text>() {
  private val options: JsonReader.Options = JsonReader.Options.of("selectionType",
      "selectedContent")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "selectionType")

  /**
   * Holds the cached reflective constructor. It is volatile so a lookup done on one thread is seen
   * by others, and concurrent first reads at worst repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ReaderApiData.Text>? = null

  override fun fromJson(reader: JsonReader): ReaderApiData.Text {
    var selectionType: String? = null
    var selectedContent: String? = null
    reader.beginObject()
    // All 32 bits start set, and each key read clears its own bit: bit 0 for selectionType, bit 1
    // for selectedContent. A bit still set later tells the constructor to use that parameter's
    // default.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // There is no null check, so an explicit JSON null is stored and still counts as
          // present, overriding the default.
          selectionType = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          selectedContent = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both keys were seen.
    if (mask0 == 0xfffffffc.toInt()) {
      return ReaderApiData.Text(
        selectionType = selectionType,
        selectedContent = selectedContent
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: ReaderApiData.Text::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Example: {"selectionType":"word"} leaves mask0 = 0xfffffffe. Bit 1 stays set, so
    // selectedContent takes its declared default; the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        selectionType,
        selectedContent,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReaderApiData.Text?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectionType")
    stringAdapter.toJson(writer, value_.selectionType)
    writer.name("selectedContent")
    stringAdapter.toJson(writer, value_.selectedContent)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ReaderApiData.Text").append(')') }
}
