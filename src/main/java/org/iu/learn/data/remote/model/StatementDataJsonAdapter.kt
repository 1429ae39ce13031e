/*
 * Maps StatementData to and from JSON, translating the capitalised keys "Resource" and "Condition"
 * to the lowercase properties. The resource string uses Moshi's nullable String adapter. The
 * condition is passed to whichever adapter Moshi supplies for ConditionData, so nested parsing
 * happens there.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "REDUNDANT_OVERRIDE")
class StatementDataJsonAdapter(moshi: Moshi) : JsonAdapter<StatementData>() {
  private val options: Options = Options.of("Resource", "Condition")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java,
      emptySet(), "resource")

  private val conditionAdapter: JsonAdapter<ConditionData?> =
      moshi.adapter<ConditionData?>(ConditionData::class.java,
      emptySet(), "condition")

  override fun fromJson(reader: JsonReader): StatementData {
    var resource: String? = null
    var condition: ConditionData? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Matching is exact on the names in options, so a lowercase "resource" key returns -1 and is
      // skipped, which leaves resource null.
      when (reader.selectName(options)) {
        0 -> resource = stringAdapter.fromJson(reader)
        1 -> condition = conditionAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StatementData(
        resource = resource,
        condition = condition
    )
  }

  override fun toJson(writer: JsonWriter, value: StatementData?) {
    // Null objects throw. Callers must wrap the adapter with nullSafe() to emit null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Resource")
    stringAdapter.toJson(
        writer,
        value.resource
    )
    writer.name("Condition")
    conditionAdapter.toJson(
        writer,
        value.condition
    )
    writer.endObject()
  }

  /**
   * 35 is the output length: 21 for the prefix, 13 for the name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("StatementData").append(')')
  }
}
