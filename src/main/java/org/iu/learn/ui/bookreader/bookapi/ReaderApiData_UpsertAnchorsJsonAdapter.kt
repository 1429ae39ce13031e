/*
 * Converts a ReaderApiData.UpsertAnchors, a list of anchored elements plus an isDeletingMissing
 * flag, to and from JSON. The list is required and is read through a
 * List<ReaderApiData.AnchoredElement> adapter. The flag is optional but may not be null. Reading
 * records the flag in mask bit 1 and uses the primary constructor when the flag was present, or a
 * cached default-argument constructor when it was not; writing always emits both keys.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class ReaderApiData_UpsertAnchorsJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReaderApiData.UpsertAnchors>() {
  private val options: JsonReader.Options = JsonReader.Options.of("anchoredElements",
      "isDeletingMissing")

  /**
   * Types.newParameterizedType builds the List<AnchoredElement> type, so Moshi returns a list
   * adapter that reads each element with the AnchoredElement adapter.
   */
  private val listOfAnchoredElementAdapter: JsonAdapter<List<ReaderApiData.AnchoredElement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ReaderApiData.AnchoredElement::class.java), emptySet(), "anchoredElements")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isDeletingMissing")

  @Volatile
  private var constructorRef: Constructor<ReaderApiData.UpsertAnchors>? = null

  override fun fromJson(reader: JsonReader): ReaderApiData.UpsertAnchors {
    var anchoredElements: List<ReaderApiData.AnchoredElement>? = null
    // Starts non-null, so the constructor call below receives a Boolean even when the key never
    // appears.
    var isDeletingMissing: Boolean? = false
    reader.beginObject()
    // Bit 1 matches option index 1. Index 0 is required and has no bit, so bit 0 stays set
    // throughout.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty JSON array is accepted as an empty list; only a null or an absent key fails.
        0 -> anchoredElements = listOfAnchoredElementAdapter.fromJson(reader) ?: throw unexpectedNull("anchoredElements", "anchoredElements", reader)
        1 -> {
          isDeletingMissing = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isDeletingMissing", "isDeletingMissing", reader)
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
    // 0xfffffffd is -1 with bit 1 cleared, so this branch means the flag was read. The cast cannot
    // fail, because a null flag already threw.
    if (mask0 == 0xfffffffd.toInt()) {
      return ReaderApiData.UpsertAnchors(
        anchoredElements = anchoredElements ?: throw missingProperty("anchoredElements",
            "anchoredElements", reader),
        isDeletingMissing = isDeletingMissing as Boolean
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: ReaderApiData.UpsertAnchors::class.java.getDeclaredConstructor(
        List::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Example: {"anchoredElements":[]} leaves mask0 = -1. Bit 1 is still set, so the constructor
    // takes isDeletingMissing from its declared default, while the list is still required and
    // checked first.
    return localConstructor.newInstance(
        anchoredElements ?: throw missingProperty("anchoredElements", "anchoredElements", reader),
        isDeletingMissing,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReaderApiData.UpsertAnchors?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("anchoredElements")
    listOfAnchoredElementAdapter.toJson(writer, value_.anchoredElements)
    writer.name("isDeletingMissing")
    booleanAdapter.toJson(writer, value_.isDeletingMissing)
    writer.endObject()
  }

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ReaderApiData.UpsertAnchors").append(')') }
}
