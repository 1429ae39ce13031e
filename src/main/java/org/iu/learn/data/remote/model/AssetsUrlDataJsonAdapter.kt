/*
 * Moshi adapter that maps the JSON keys Policy, Signature and Key-Pair-Id to AssetsUrlData
 * properties. All three properties are nullable, so reading never fails on a missing or null key;
 * it just leaves that property null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AssetsUrlDataJsonAdapter(moshi: Moshi) : JsonAdapter<AssetsUrlData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Policy", "Signature", "Key-Pair-Id")

  /**
   * A single nullable String adapter serves all three keys.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "policy")

  override fun fromJson(reader: JsonReader): AssetsUrlData {
    var policy: String? = null
    var signature: String? = null
    var keyPairId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indices follow the options order: 0 is policy, 1 is signature and 2 is keyPairId. A result
      // of -1 skips any other key together with its value.
      when (reader.selectName(options)) {
        0 -> policy = stringAdapter.fromJson(reader)
        1 -> signature = stringAdapter.fromJson(reader)
        2 -> keyPairId = stringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AssetsUrlData(
        policy = policy,
        signature = signature,
        keyPairId = keyPairId)
  }

  override fun toJson(writer: JsonWriter, value: AssetsUrlData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key name is written, but whether a null property actually appears in the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("Policy")
    stringAdapter.toJson(writer, value.policy)
    writer.name("Signature")
    stringAdapter.toJson(writer, value.signature)
    writer.name("Key-Pair-Id")
    stringAdapter.toJson(writer, value.keyPairId)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("AssetsUrlData").append(')') }
}
