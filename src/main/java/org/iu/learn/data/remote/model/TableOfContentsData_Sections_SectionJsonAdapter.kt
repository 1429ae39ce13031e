/*
 * Maps one table-of-contents section JSON object to TableOfContentsData.Sections.Section and back;
 * all eight of its keys are optional. Reading stores each recognised key in a nullable local,
 * skips unknown keys and builds the section only after endObject, so any absent field comes out as
 * null instead of failing. The nested "entries" array goes through a list adapter that Moshi
 * builds. All six string fields share one String adapter, and both flags share one Boolean
 * adapter.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TableOfContentsData_Sections_SectionJsonAdapter(moshi: Moshi) :
	JsonAdapter<TableOfContentsData.Sections.Section>() {

	private val options: JsonReader.Options =
		JsonReader.Options.of(
			"description",
			"entries",
			"id",
			"imageHref",
			"isNumbered",
			"isVisible",
			"numbering",
			"title"
		)

	/**
	 * Despite its name, this String adapter also reads and writes id, imageHref, numbering and
	 * title.
	 */
	private val descriptionAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(), "description"
	)

	private val entriesAdapter: JsonAdapter<List<TableOfContentsData.Sections.Section.Entry?>?> = moshi.adapter(
		Types.newParameterizedType(
			List::class.java,
			TableOfContentsData.Sections.Section.Entry::class.java
		),
		emptySet(),
		"entries"
	)

	/**
	 * It requests the boxed Boolean type, which gets Moshi's null-tolerant adapter, so a JSON null
	 * yields null; isVisible reuses this adapter.
	 */
	private val isNumberedAdapter: JsonAdapter<Boolean> = moshi.adapter(
		Boolean::class.javaObjectType,
		emptySet(), "isNumbered"
	)

	override fun fromJson(reader: JsonReader): TableOfContentsData.Sections.Section? {

		var tmpDescription: String? = null
		var tmpEntries: List<TableOfContentsData.Sections.Section.Entry?>? = null
		var tmpId: String? = null
		var tmpImageHref: String? = null
		var tmpIsNumbered: Boolean? = null
		var tmpIsVisible: Boolean? = null
		var tmpNumbering: String? = null
		var tmpTitle: String? = null

		reader.beginObject()

		while (reader.hasNext()) {
			// selectName returns the key's position in options, from 0 for "description" to 7 for
			// "title", or -1 for an unlisted key. The branches must stay in step with the order
			// passed to Options.of.
			when (reader.selectName(options)) {

				0 -> {
					tmpDescription = descriptionAdapter.fromJson(reader)
				}

				1 -> {
					tmpEntries = entriesAdapter.fromJson(reader)
				}

				2 -> {
					tmpId = descriptionAdapter.fromJson(reader)
				}

				3 -> {
					tmpImageHref = descriptionAdapter.fromJson(reader)
				}

				4 -> {
					tmpIsNumbered = isNumberedAdapter.fromJson(reader)
				}

				5 -> {
					tmpIsVisible = isNumberedAdapter.fromJson(reader)
				}

				6 -> {
					tmpNumbering = descriptionAdapter.fromJson(reader)
				}

				7 -> {
					tmpTitle = descriptionAdapter.fromJson(reader)
				}

				-1 -> {
					// The name is consumed before its value, so any key not in options is dropped
					// along with its value without raising an error.
					reader.skipName()
					reader.skipValue()
				}
			}
		}

		reader.endObject()

		return TableOfContentsData.Sections.Section(
			description = tmpDescription,
			entries = tmpEntries,
			id = tmpId,
			imageHref = tmpImageHref,
			isNumbered = tmpIsNumbered,
			isVisible = tmpIsVisible,
			numbering = tmpNumbering,
			title = tmpTitle
		)
	}

	override fun toJson(writer: JsonWriter, value: TableOfContentsData.Sections.Section?) {

		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		// Every property is written, null or not; a null property's name appears in the output
		// only if serializeNulls is enabled on the writer.
		writer.beginObject()

		writer.name("description")
		descriptionAdapter.toJson(writer, value.description)

		writer.name("entries")
		entriesAdapter.toJson(writer, value.entries)

		writer.name("id")
		descriptionAdapter.toJson(writer, value.id)

		writer.name("imageHref")
		descriptionAdapter.toJson(writer, value.imageHref)

		writer.name("isNumbered")
		isNumberedAdapter.toJson(writer, value.isNumbered)

		writer.name("isVisible")
		isNumberedAdapter.toJson(writer, value.isVisible)

		writer.name("numbering")
		descriptionAdapter.toJson(writer, value.numbering)

		writer.name("title")
		descriptionAdapter.toJson(writer, value.title)

		writer.endObject()

	}

	override fun toString(): String {
		return buildString(58) {
			append("GeneratedJsonAdapter(").append("TableOfContentsData.Sections.Section").append(')')
		}
	}
}
