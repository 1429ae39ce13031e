/*
 * Converts one CourseData object to and from JSON under six fixed keys. fromJson matches each
 * incoming name against options by position, sends the value to the adapter for its type (a boxed
 * Long for the id, one shared String adapter for four text fields, and a WorkloadData adapter),
 * and ignores unknown keys. toJson writes all six keys through the same adapters, in the order
 * they appear in options.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.data.remote.model.StudentContextData.ContextData.CourseData
import org.iu.learn.data.remote.model.StudentContextData.ContextData.CourseData.WorkloadData

class StudentContextData_ContextData_CourseDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<StudentContextData.ContextData.CourseData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "code",
        "name",
        "workload",
        "progress",
        "thumbnailUrl"
    )

    /**
     * javaObjectType requests java.lang.Long rather than primitive long, so the adapter's declared
     * type can hold a null id.
     */
    private val idAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(
        Long::class.javaObjectType,
        emptySet<Annotation?>(), "id"
    )

    /**
     * One string adapter serves code, name, progress and thumbnailUrl. The "code" argument is only
     * the field label Moshi attaches to lookup errors.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet<Annotation?>(), "code"
    )

    private val workloadAdapter: JsonAdapter<WorkloadData?> = moshi.adapter<WorkloadData?>(
        WorkloadData::class.java,
        emptySet<Annotation?>(), "workload"
    )

    override fun fromJson(reader: JsonReader): CourseData {
        var courseId: Long? = null
        var courseCode: String? = null
        var courseName: String? = null
        var workload: WorkloadData? = null
        var progress: String? = null
        var thumbnailUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> courseId = idAdapter.fromJson(reader)
                1 -> courseCode = stringAdapter.fromJson(reader)
                2 -> courseName = stringAdapter.fromJson(reader)
                3 -> workload = workloadAdapter.fromJson(reader)
                4 -> progress = stringAdapter.fromJson(reader)
                5 -> thumbnailUrl = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CourseData(
            id = courseId,
            code = courseCode,
            name = courseName,
            workload = workload,
            progress = progress,
            thumbnailUrl = thumbnailUrl
        )
    }

    override fun toJson(writer: JsonWriter, value: CourseData?) {
        if (value == null) {
            // A null CourseData is rejected here instead of being written as JSON null. A caller
            // that needs null must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("workload")
        workloadAdapter.toJson(writer, value.workload)
        writer.name("progress")
        stringAdapter.toJson(writer, value.progress)
        writer.name("thumbnailUrl")
        stringAdapter.toJson(writer, value.thumbnailUrl)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 63 is the exact length of the result: 21 characters for
        // "GeneratedJsonAdapter(", 41 for the type name and 1 for the closing parenthesis.
        return buildString(63) {
            append("GeneratedJsonAdapter(")
            append("StudentContextData.ContextData.CourseData")
            append(')')
        }
    }
}
