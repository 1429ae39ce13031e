/*
 * Reads and writes TableOfContentsData.Sections.Section.Entry, a flat JSON object with four
 * optional strings and two optional flags. fromJson fills one nullable local per recognised key,
 * ignores other keys, and builds the entry after endObject. As a result, a missing key or a JSON
 * null leaves that field null. toJson always emits all six keys in one fixed order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TableOfContentsData_Sections_Section_EntryJsonAdapter(moshi: Moshi) :
	JsonAdapter<TableOfContentsData.Sections.Section.Entry>() {

	/**
	 * The positions here fix the selectName indices handled in fromJson: 0 description, 1 id, 2
	 * isNumbered, 3 isVisible, 4 numbering, 5 title.
	 */
	private val options = JsonReader.Options.of(
		"description",
		"id",
		"isNumbered",
		"isVisible",
		"numbering",
		"title"
	)

	/**
	 * Shared by all four string fields, not only description.
	 */
	private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(), "description"
	)

	/**
	 * Uses the boxed Boolean so a null can pass through; it serves both isNumbered and isVisible.
	 */
	private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
		Boolean::class.javaObjectType,
		emptySet(), "isNumbered"
	)

	override fun fromJson(reader: JsonReader): TableOfContentsData.Sections.Section.Entry? {

		var tmpDescription: String? = null
		var tmpId: String? = null
		var tmpIsNumbered: Boolean? = null
		var tmpIsVisible: Boolean? = null
		var tmpNumbering: String? = null
		var tmpTitle: String? = null

		reader.beginObject()

		while (reader.hasNext()) {
			when (reader.selectName(options)) {

				0 -> {
					tmpDescription = nullableStringAdapter.fromJson(reader)
				}

				1 -> {
					// Each occurrence overwrites the local, so {"id":"a","id":"b"} ends with id
					// "b".
					tmpId = nullableStringAdapter.fromJson(reader)
				}

				2 -> {
					tmpIsNumbered = nullableBooleanAdapter.fromJson(reader)
				}

				3 -> {
					tmpIsVisible = nullableBooleanAdapter.fromJson(reader)
				}

				4 -> {
					tmpNumbering = nullableStringAdapter.fromJson(reader)
				}

				5 -> {
					tmpTitle = nullableStringAdapter.fromJson(reader)
				}

				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}

		reader.endObject()

		return TableOfContentsData.Sections.Section.Entry(
			description = tmpDescription,
			id = tmpId,
			isNumbered = tmpIsNumbered,
			isVisible = tmpIsVisible,
			numbering = tmpNumbering,
			title = tmpTitle
		)
	}

	override fun toJson(writer: JsonWriter, value: TableOfContentsData.Sections.Section.Entry?) {

		// A null entry is refused with this exception; wrapping the adapter with nullSafe() writes
		// JSON null instead.
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()

		writer.name("description")
		nullableStringAdapter.toJson(writer, value.description)

		writer.name("id")
		nullableStringAdapter.toJson(writer, value.id)

		writer.name("isNumbered")
		nullableBooleanAdapter.toJson(writer, value.isNumbered)

		writer.name("isVisible")
		nullableBooleanAdapter.toJson(writer, value.isVisible)

		writer.name("numbering")
		nullableStringAdapter.toJson(writer, value.numbering)

		writer.name("title")
		nullableStringAdapter.toJson(writer, value.title)

		writer.endObject()
	}

	override fun toString(): String {
		return buildString(64) {
			append("GeneratedJsonAdapter(").append("TableOfContentsData.Sections.Section.Entry")
				.append(')')
		}
	}
}
