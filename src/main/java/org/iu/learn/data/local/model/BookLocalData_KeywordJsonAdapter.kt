/*
 * Converts BookLocalData.Keyword to and from JSON with Moshi. All five fields (contentId, dataUrl,
 * kalturaId, name and thumbnailUrl) are required non-null strings, so one shared String adapter
 * reads and writes every value. fromJson collects values by key position in any order and builds
 * the Keyword once the object closes; toJson writes the keys in a fixed order.
 */
package org.iu.learn.data.local.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class BookLocalData_KeywordJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookLocalData.Keyword>() {
    /**
     * Each name's position in this list is its case number in fromJson; for example, "name" is
     * case 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contentId", "dataUrl", "kalturaId", "name",
            "thumbnailUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "contentId")

    override fun fromJson(reader: JsonReader): BookLocalData.Keyword {
        var contentId: String? = null
        var dataUrl: String? = null
        var kalturaId: String? = null
        var name: String? = null
        var thumbnailUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unmatched keys return -1 and are skipped with their value, so extra keys do not
            // break parsing; a repeated key overwrites its earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key that is present but null throws unexpectedNull at once, naming the
                    // field and the reader's path.
                    contentId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("contentId",
                        "contentId", reader)
                }
                1 -> {
                    dataUrl = stringAdapter.fromJson(reader) ?: throw unexpectedNull("dataUrl",
                        "dataUrl", reader)
                }
                2 -> {
                    kalturaId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("kalturaId",
                        "kalturaId", reader)
                }
                3 -> {
                    name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name",
                        reader)
                }
                4 -> {
                    thumbnailUrl = stringAdapter.fromJson(reader) ?: throw unexpectedNull("thumbnailUrl",
                            "thumbnailUrl", reader)
                }
            }
        }
        reader.endObject()
        // Any absent key throws missingProperty here, checked in argument order, so with both
        // dataUrl and name missing the error names dataUrl.
        return BookLocalData.Keyword(
            contentId = contentId ?: throw missingProperty("contentId", "contentId", reader),
            dataUrl = dataUrl ?: throw missingProperty("dataUrl", "dataUrl", reader),
            kalturaId = kalturaId ?: throw missingProperty("kalturaId", "kalturaId", reader),
            name = name ?: throw missingProperty("name", "name", reader),
            thumbnailUrl = thumbnailUrl ?: throw missingProperty("thumbnailUrl", "thumbnailUrl",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BookLocalData.Keyword?) {
        // A null Keyword is refused; callers who need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contentId")
        stringAdapter.toJson(writer, value.contentId)
        writer.name("dataUrl")
        stringAdapter.toJson(writer, value.dataUrl)
        writer.name("kalturaId")
        stringAdapter.toJson(writer, value.kalturaId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("thumbnailUrl")
        stringAdapter.toJson(writer, value.thumbnailUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BookLocalData.Keyword)"
}
