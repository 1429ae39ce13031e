/*
 * Converts ProgramFamiliesData to and from a JSON object holding one array under
 * "programFamilies", using a List<String> adapter for that array. Unknown keys are skipped on
 * read. A missing key gives a null list, not an empty one.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused", "REDUNDANT_OVERRIDE")
class ProgramFamiliesDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProgramFamiliesData>() {
  private val options: Options = Options.of("programFamilies")

  private val listAdapter: JsonAdapter<List<String?>?> =
      moshi.adapter<List<String?>?>(Types.newParameterizedType(List::class.java, String::class.java),
          emptySet(), "programFamilies")

  override fun fromJson(reader: JsonReader): ProgramFamiliesData {
    var programFamilies: List<String?>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Only index 0 is recognised. If the key appears twice, the second array replaces the first.
      when (reader.selectName(options)) {
        0 -> programFamilies = listAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProgramFamiliesData(
        programFamilies = programFamilies
    )
  }

  override fun toJson(writer: JsonWriter, value: ProgramFamiliesData?) {
    // A null object can't be written as it is; the adapter must be wrapped with nullSafe() for
    // that.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("programFamilies")
    listAdapter.toJson(
        writer,
        value.programFamilies
    )
    writer.endObject()
  }

  /**
   * 41 = 21 + 19 + 1, the exact length of the string built below.
   */
  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("ProgramFamiliesData").append(')')
  }
}
