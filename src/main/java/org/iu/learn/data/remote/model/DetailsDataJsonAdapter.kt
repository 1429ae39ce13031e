/*
 * Converts DetailsData to and from a JSON object by handing each of the three fields to an adapter
 * obtained from the Moshi instance at construction. Reading walks the object's names once, matches
 * them against the options table and keeps the last value seen for each field. Writing emits the
 * three names in a fixed order and passes each value, null or not, to its field adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class DetailsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DetailsData>() {
  /**
   * Each name's position in this table is the index that selectName returns, so reordering names
   * here means reordering the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("learningObjectives",
      "moduleDirector", "tableOfContents")

  /**
   * No null check follows these adapters in fromJson, so a JSON null simply leaves the field null.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "learningObjectives")

  private val nullableModuleDirectorDataAdapter: JsonAdapter<ModuleDirectorData?> =
      moshi.adapter(ModuleDirectorData::class.java, emptySet(), "moduleDirector")

  private val nullableTableOfContentsDataAdapter: JsonAdapter<TableOfContentsData?> =
      moshi.adapter(TableOfContentsData::class.java, emptySet(), "tableOfContents")

  override fun fromJson(reader: JsonReader): DetailsData {
    var learningObjectives: List<String>? = null
    var moduleDirector: ModuleDirectorData? = null
    var tableOfContents: TableOfContentsData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName yields the name's index in options, or -1 for an unrecognised name; a repeated
      // name overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> learningObjectives = listOfStringAdapter.fromJson(reader)
        1 -> moduleDirector = nullableModuleDirectorDataAdapter.fromJson(reader)
        2 -> tableOfContents = nullableTableOfContentsDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well leaves the reader at the next name, and a nested unknown
          // object or array is consumed whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field that never appeared stays null here instead of raising an error.
    return DetailsData(
        learningObjectives = learningObjectives,
        moduleDirector = moduleDirector,
        tableOfContents = tableOfContents,
    )
  }

  /**
   * Null input is rejected outright, and fields are written in declaration order.
   */
  override fun toJson(writer: JsonWriter, value_: DetailsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("learningObjectives")
    listOfStringAdapter.toJson(writer, value_.learningObjectives)
    writer.name("moduleDirector")
    nullableModuleDirectorDataAdapter.toJson(writer, value_.moduleDirector)
    writer.name("tableOfContents")
    nullableTableOfContentsDataAdapter.toJson(writer, value_.tableOfContents)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DetailsData)"
}
