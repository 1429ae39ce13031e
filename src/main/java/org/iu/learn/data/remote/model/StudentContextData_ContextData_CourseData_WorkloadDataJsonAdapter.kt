/*
 * Reads and writes a WorkloadData object made of two text keys, "unit" and "value". Both keys
 * share one String adapter, in both directions. Unknown keys are skipped, and missing keys come
 * back as null.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.data.remote.model.StudentContextData.ContextData.CourseData.WorkloadData

class StudentContextData_ContextData_CourseData_WorkloadDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<StudentContextData.ContextData.CourseData.WorkloadData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("unit", "value")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet<Annotation?>(), "unit"
    )

    override fun fromJson(reader: JsonReader): WorkloadData {
        var unit: String? = null
        var value: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> unit = stringAdapter.fromJson(reader)
                // Parsing never fails on a missing or unknown key. Unknown names are skipped, and
                // missing ones leave unit or value null in the WorkloadData that is returned.
                1 -> value = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WorkloadData(
            unit = unit,
            value = value
        )
    }

    /**
     * The value parameter here is the whole WorkloadData, which is why the field is read as
     * value.value below.
     */
    override fun toJson(writer: JsonWriter, value: WorkloadData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("unit")
        stringAdapter.toJson(writer, value.unit)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    override fun toString(): String {
        // 76 = 21 for the prefix + 54 for "StudentContextData.ContextData.CourseData.WorkloadData"
        // + 1 for the parenthesis, the exact length, so the builder never has to grow.
        return buildString(76) {
            append("GeneratedJsonAdapter(")
            append("StudentContextData.ContextData.CourseData.WorkloadData")
            append(')')
        }
    }
}
