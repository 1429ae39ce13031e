/*
 * Converts between a JSON object and StudentContextData, whose only key is "contexts". fromJson
 * walks the object with the reader, passes the array under "contexts" to a list adapter taken from
 * the Moshi instance, skips every other key, and builds the result from what it read. toJson
 * writes that one key back through the same list adapter, so each ContextData element is handled
 * by whatever adapter Moshi returns for that type.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.remote.model.StudentContextData.ContextData

class StudentContextDataJsonAdapter(moshi: Moshi) : JsonAdapter<StudentContextData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("contexts")

    private val contextsAdapter: JsonAdapter<List<ContextData?>?> = moshi.adapter<List<ContextData?>?>(
        Types.newParameterizedType(
            MutableList::class.java,
            ContextData::class.java
        ), emptySet<Annotation?>(), "contexts"
    )

    override fun fromJson(reader: JsonReader): StudentContextData {
        var contexts: List<ContextData?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> contexts = contextsAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 for a name not in options, and both the name and its
                    // value must be consumed, or the next hasNext or selectName call would land on
                    // the leftover value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StudentContextData(
            contexts = contexts
        )
    }

    override fun toJson(writer: JsonWriter, value: StudentContextData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contexts")
        contextsAdapter.toJson(writer, value.contexts)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(")
            append("StudentContextData")
            append(')')
        }
    }
}
