/*
 * Converts the JSON object {"sections": [...]} to and from TableOfContentsData.Sections. The array
 * goes to a list adapter built from the Moshi instance given to the constructor, and Moshi
 * supplies the adapter used for each Section element. Reading accepts absent, null-valued and
 * unknown keys, while writing needs a non-null value.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TableOfContentsData_SectionsJsonAdapter(moshi: Moshi) : JsonAdapter<TableOfContentsData.Sections>() {

	private val options: JsonReader.Options = JsonReader.Options.of("sections")

	private val sectionsAdapter: JsonAdapter<List<TableOfContentsData.Sections.Section?>?> = moshi.adapter(
		Types.newParameterizedType(List::class.java, TableOfContentsData.Sections.Section::class.java),
		emptySet(), "sections"
	)

	override fun fromJson(reader: JsonReader): TableOfContentsData.Sections? {

		var tmpSections: List<TableOfContentsData.Sections.Section?>? = null

		reader.beginObject()

		while (reader.hasNext()) {
			when (reader.selectName(options)) {

				0 -> {
					// A repeated "sections" key overwrites the earlier list, so the last one wins;
					// if the key never appears the result holds sections = null.
					tmpSections = sectionsAdapter.fromJson(reader)
				}

				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}

		reader.endObject()

		return TableOfContentsData.Sections(sections = tmpSections)
	}

	override fun toJson(writer: JsonWriter, value: TableOfContentsData.Sections?) {

		if (value == null) {
			// Writing null fails here; an adapter wrapped with nullSafe() writes JSON null without
			// calling this method.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()

		writer.name("sections")
		sectionsAdapter.toJson(writer, value.sections)

		writer.endObject()
	}

	override fun toString(): String {
		return buildString(50) {
			append("GeneratedJsonAdapter(").append("TableOfContentsData.Sections").append(')')
		}
	}
}
