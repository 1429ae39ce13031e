/*
 * Reads and writes ConditionData as a JSON object with the single key "DateLessThan", delegating
 * its value to Moshi's adapter for DateLessThanData. fromJson ignores other keys and leaves
 * dateLessThan null when the key is missing. toJson names the key every time and passes the value,
 * null or not, to that adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ConditionDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConditionData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("DateLessThan")

  /**
   * The label "dateLessThan" is the Kotlin property name, while the JSON key in options is
   * capitalised.
   */
  private val dateLessThanDataAdapter: JsonAdapter<DateLessThanData?> =
      moshi.adapter(DateLessThanData::class.java, emptySet(), "dateLessThan")

  public override fun fromJson(reader: JsonReader): ConditionData {
    var dateLessThan: DateLessThanData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> dateLessThan = dateLessThanDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConditionData(
        dateLessThan = dateLessThan
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConditionData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("DateLessThan")
    dateLessThanDataAdapter.toJson(writer, value_.dateLessThan)
    writer.endObject()
  }

  /**
   * The capacity of 35 is 21 characters for "GeneratedJsonAdapter(", 13 for "ConditionData" and 1
   * for ')'.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ConditionData").append(')') }
}
