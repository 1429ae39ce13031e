/*
 * Converts ErrorMessageData to and from JSON with Moshi. fromJson reads the statusCode key into
 * the errorCode property through a boxed Int adapter and the two text keys through a String
 * adapter; missing keys stay null and unknown keys are skipped. toJson writes the JSON names, not
 * the Kotlin names, so output uses statusCode again.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ErrorMessageDataJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorMessageData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("statusCode", "error", "message")

  /**
   * javaObjectType asks for the boxed Integer adapter, matching the nullable Int property rather
   * than a primitive int.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "error")

  override fun fromJson(reader: JsonReader): ErrorMessageData {
    var errorCode_: Int? = null
    var error_: String? = null
    var message_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> errorCode_ = integerAdapter.fromJson(reader)
        1 -> error_ = stringAdapter.fromJson(reader)
        2 -> message_ = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ErrorMessageData(
        errorCode = errorCode_,
        error = error_,
        message = message_
    )
  }

  override fun toJson(writer: JsonWriter, value: ErrorMessageData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("statusCode")
    integerAdapter.toJson(writer, value.errorCode)
    writer.name("error")
    stringAdapter.toJson(writer, value.error)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }

  override fun toString(): String {
    // 38 = 21 prefix characters + 16 for ErrorMessageData + 1 parenthesis.
    return buildString(38) {
        append("GeneratedJsonAdapter(").append("ErrorMessageData").append(')') } }
}
