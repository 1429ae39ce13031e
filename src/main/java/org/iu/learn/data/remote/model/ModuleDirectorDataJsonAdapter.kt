/*
 * Maps ModuleDirectorData to and from a JSON object with four keys. The description array goes
 * through a List<String> adapter built with Types.newParameterizedType, while the other three keys
 * share one nullable String adapter. fromJson stores each field in a local as keys arrive in any
 * order, then builds the data class after endObject. toJson writes the keys in the fixed order of
 * options.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused", "REDUNDANT_OVERRIDE")
class ModuleDirectorDataJsonAdapter(moshi: Moshi) : JsonAdapter<ModuleDirectorData>() {
  private val options: Options = Options.of("description", "imageUrl", "name", "sourceImagePath")

  private val listAdapter: JsonAdapter<List<String?>?> =
      moshi.adapter<List<String?>?>(
      Types.newParameterizedType(List::class.java, String::class.java),
          emptySet(), "description")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "imageUrl")

  override fun fromJson(reader: JsonReader): ModuleDirectorData {
    var description: List<String?>? = null
    var imageUrl: String? = null
    var name: String? = null
    var sourceImagePath: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // The cases must follow the order of names in options: description 0, imageUrl 1, name 2,
      // sourceImagePath 3. For example, a key "photo" returns -1, and both its name and value are
      // skipped.
      when (reader.selectName(options)) {
        0 -> description = listAdapter.fromJson(reader)
        1 -> imageUrl = stringAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader)
        3 -> sourceImagePath = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ModuleDirectorData(
        description = description,
        imageUrl = imageUrl,
        name = name,
        sourceImagePath = sourceImagePath
    )
  }

  override fun toJson(writer: JsonWriter, value: ModuleDirectorData?) {
    // A null object throws. Wrap the adapter with nullSafe() to write null instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("description")
    listAdapter.toJson(
        writer,
        value.description
    )
    writer.name("imageUrl")
    stringAdapter.toJson(
        writer,
        value.imageUrl
    )
    writer.name("name")
    stringAdapter.toJson(
        writer,
        value.name
    )
    writer.name("sourceImagePath")
    stringAdapter.toJson(
        writer,
        value.sourceImagePath
    )
    writer.endObject()
  }

  /**
   * 40 is the length of the result: 21 for the prefix, 18 for the name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("ModuleDirectorData").append(')')
  }
}
