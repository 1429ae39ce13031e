/*
 * Reads and writes a ContextData object with two keys, "program" and "courses". Each key's value
 * goes to its own delegate from Moshi: a ProgramData adapter for the single program, and a list
 * adapter whose element type is CourseData. fromJson collects both into local variables while
 * streaming the object, then builds a ContextData. toJson writes both keys in a fixed order.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.iu.learn.data.remote.model.StudentContextData.ContextData
import org.iu.learn.data.remote.model.StudentContextData.ContextData.CourseData
import org.iu.learn.data.remote.model.StudentContextData.ContextData.ProgramData

class StudentContextData_ContextDataJsonAdapter(moshi: Moshi) : JsonAdapter<StudentContextData.ContextData>() {
    /**
     * Each name's position here is the branch number that selectName returns in fromJson, so
     * reordering these strings means reordering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("program", "courses")

    private val programAdapter: JsonAdapter<ProgramData?> = moshi.adapter<ProgramData?>(
        ProgramData::class.java,
        emptySet<Annotation?>(), "program"
    )

    private val coursesAdapter: JsonAdapter<List<CourseData?>?> = moshi.adapter<List<CourseData?>?>(
        Types.newParameterizedType(
            MutableList::class.java,
            CourseData::class.java
        ), emptySet<Annotation?>(), "courses"
    )

    override fun fromJson(reader: JsonReader): ContextData {
        var program: ProgramData? = null
        // A key missing from the input leaves its variable null. A key that appears twice keeps
        // only its last value, because each branch simply reassigns.
        var courses: List<CourseData?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> program = programAdapter.fromJson(reader)
                1 -> courses = coursesAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ContextData(
            program = program,
            courses = courses
        )
    }

    override fun toJson(writer: JsonWriter, value: ContextData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("program")
        programAdapter.toJson(writer, value.program)
        writer.name("courses")
        coursesAdapter.toJson(writer, value.courses)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(52) {
            append("GeneratedJsonAdapter(")
            append("StudentContextData.ContextData")
            append(')')
        }
    }
}
