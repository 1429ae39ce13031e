/*
 * Converts UserSettingsData to and from a JSON object with Moshi. fromJson walks the object's
 * names and matches each one against options by index. It hands the matched value to a nullable
 * Boolean adapter that is fetched from the Moshi instance when this adapter is constructed. toJson
 * always writes the showDiscovery name and passes the value to that same adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class UserSettingsDataJsonAdapter(moshi: Moshi) : JsonAdapter<UserSettingsData>() {
  /**
   * selectName returns a name's position in this list, so 0 means showDiscovery and -1 means any
   * other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("showDiscovery")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "showDiscovery")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserSettingsData").append(')') }

  override fun fromJson(reader: JsonReader): UserSettingsData {
    var showDiscovery: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> showDiscovery = booleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well leaves the reader at the next name, and a nested object or
          // array is skipped whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserSettingsData(
        showDiscovery = showDiscovery
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserSettingsData?) {
    if (value_ == null) {
      // Only a null top-level value is rejected here; a null showDiscovery inside a non-null
      // object is passed on to the Boolean adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("showDiscovery")
    booleanAdapter.toJson(writer, value_.showDiscovery)
    writer.endObject()
  }
}
