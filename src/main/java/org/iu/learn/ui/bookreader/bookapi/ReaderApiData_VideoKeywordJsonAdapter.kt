/*
 * Converts the video keyword record between JSON objects and instances with Moshi. fromJson
 * matches each key against the names in options, parses its value with one shared String adapter
 * and clears that key's bit in mask0. If all five keys were read, the plain constructor is called.
 * Otherwise a constructor that also takes the bit mask and a marker is found by reflection, cached
 * in constructorRef and called, so the class fills in defaults for the missing fields. toJson
 * writes all five keys in a fixed order for any non-null value.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReaderApiData_VideoKeywordJsonAdapter(moshi: Moshi) : JsonAdapter<ReaderApiData.VideoKeyword>() {

    override fun fromJson(reader: JsonReader): ReaderApiData.VideoKeyword {
        reader.beginObject()
        // All 32 bits start set; bit i (0 to 4) belongs to the i-th name in options and is cleared
        // once that key is read, so a bit still set means that field takes its default.
        var mask0 = 0xffffffff.toInt()
        var contentId: String? = null
        var dataUrl: String? = null
        var kalturaId: String? = null
        var name: String? = null
        var thumbnailUrl: String? = null
        while (reader.hasNext()) {
            // selectName gives the index of the matching name in options, or -1 for any other key.
            when (reader.selectName(options)) {
  	        0 -> {
                    // contentId
		    contentId = stringAdapter.fromJson(reader)
		    // A repeated key overwrites the earlier value and clears the same bit again.
		    mask0 = mask0 and (0x00000001.inv())
                }
		1 -> {
                    // dataUrl
		    dataUrl = stringAdapter.fromJson(reader)
		    mask0 = mask0 and (0x00000002.inv())
                }
		2 -> {
                    // kalturaId
		    kalturaId = stringAdapter.fromJson(reader)
		    mask0 = mask0 and (0x00000004.inv())
                }
		3 -> {
                    // name
		    name = stringAdapter.fromJson(reader)
		    mask0 = mask0 and (0x00000008.inv())
                }
		4 -> {
                    // thumbnailUrl
		    thumbnailUrl = stringAdapter.fromJson(reader)
		    mask0 = mask0 and (0x00000010.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown key is consumed, name and value, so the next pass starts at the
                    // following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all five keys clears bits 0 to 4, leaving 0xffffffe0; an object that lacks only
        // "name" keeps bit 3 set, so mask0 is 0xffffffe8 and the reflective branch runs.
        return if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are present.
            ReaderApiData.VideoKeyword(
                contentId = contentId,
                dataUrl = dataUrl,
                kalturaId = kalturaId,
                name = name,
                thumbnailUrl = thumbnailUrl,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor = this.constructorRef ?: ReaderApiData.VideoKeyword::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Two threads may race here and both look the constructor up; either result can be
                // used.
                this.constructorRef = it
            }
	    // The mask tells this constructor which arguments to replace with defaults, and the
	    // trailing null fills the marker parameter.
	    return localConstructor.newInstance(
                contentId, dataUrl, kalturaId, name, thumbnailUrl, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReaderApiData.VideoKeyword?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("dataUrl")
        stringAdapter.toJson(writer, value_.dataUrl)
        writer.name("kalturaId")
        stringAdapter.toJson(writer, value_.kalturaId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("thumbnailUrl")
        stringAdapter.toJson(writer, value_.thumbnailUrl)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ReaderApiData.VideoKeyword").append(')')
    }

    /**
     * This order fixes the indices 0 to 4 in fromJson and the bit positions in mask0, so
     * reordering names means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contentId", "dataUrl", "kalturaId", "name", "thumbnailUrl")

    /**
     * One adapter serves all five String fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "contentId")

    @Volatile
    private var constructorRef: Constructor<ReaderApiData.VideoKeyword>? = null
}
