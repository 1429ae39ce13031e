/*
 * Reads and writes CloudFrontData as a JSON object whose only known key is "Statement", mapped to
 * the Kotlin property statement. The list adapter comes from Moshi for List<StatementData> and
 * handles each element. fromJson drops any other keys, and toJson names "Statement" every time.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class CloudFrontDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CloudFrontData>() {
  /**
   * Matching is exact, so a lower-case "statement" key in the input falls into the -1 branch and
   * is skipped, leaving statement null.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Statement")

  private val listOfStatementDataAdapter: JsonAdapter<List<StatementData>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, StatementData::class.java), emptySet(),
      "statement")

  public override fun fromJson(reader: JsonReader): CloudFrontData {
    var statement: List<StatementData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> statement = listOfStatementDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CloudFrontData(
        statement = statement
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CloudFrontData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Statement")
    listOfStatementDataAdapter.toJson(writer, value_.statement)
    writer.endObject()
  }

  /**
   * The capacity of 36 is 21 characters for "GeneratedJsonAdapter(", 14 for "CloudFrontData" and 1
   * for ')'.
   */
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CloudFrontData").append(')') }
}
