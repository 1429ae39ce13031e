/*
 * Reads and writes DiscoveryLocalData as a JSON object with the single key areaOfCompetences, and
 * hands the list itself to a List<AreaOfCompetenceLocalData> adapter obtained from Moshi. fromJson
 * walks the object's names, keeps the value for that key, and skips every other name together with
 * its value. It throws if the key is absent or its value is null. toJson writes the one key back.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.local.model.DiscoveryLocalData.AreaOfCompetenceLocalData

class DiscoveryLocalDataJsonAdapter(moshi: Moshi) : JsonAdapter<DiscoveryLocalData>() {
    /**
     * selectName returns 0 for this name and -1 for any name not in these options.
     */
    private val options = JsonReader.Options.of("areaOfCompetences")

  /**
   * The lookup happens once, at construction, with no qualifier annotations.
   */
  private val listOfAreaOfCompetenceLocalDataAdapter: JsonAdapter<List<AreaOfCompetenceLocalData>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      AreaOfCompetenceLocalData::class.java), emptySet(), "areaOfCompetences")

  override fun fromJson(reader: JsonReader): DiscoveryLocalData {
    var areaOfCompetences: List<AreaOfCompetenceLocalData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the key repeats, the later value overwrites the earlier one. An explicit JSON null
        // throws instead of being stored.
        0 -> areaOfCompetences =
            listOfAreaOfCompetenceLocalDataAdapter.fromJson(reader) ?: throw
                unexpectedNull("areaOfCompetences", "areaOfCompetences", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoveryLocalData(
        areaOfCompetences = areaOfCompetences ?: throw missingProperty("areaOfCompetences",
            "areaOfCompetences", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DiscoveryLocalData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("areaOfCompetences")
    listOfAreaOfCompetenceLocalDataAdapter.toJson(writer, value_.areaOfCompetences)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("DiscoveryLocalData").append(')')
    }
}
