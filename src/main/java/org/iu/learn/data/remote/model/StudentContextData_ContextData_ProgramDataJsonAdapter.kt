/*
 * Converts a ProgramData object to and from JSON using five keys: a numeric id and four text
 * fields. fromJson streams the object, uses the index that selectName returns to choose which
 * local variable receives the value, skips unrecognised keys, and builds ProgramData from whatever
 * was found. toJson writes all five keys in the order of options, each through the adapter for its
 * type.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.iu.learn.data.remote.model.StudentContextData.ContextData.ProgramData

class StudentContextData_ContextData_ProgramDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<StudentContextData.ContextData.ProgramData>() {
    /**
     * Indices 0 to 4 follow this order (id, code, name, degree, type) and must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "code", "name", "degree", "type")

    /**
     * The boxed java.lang.Long type lets the id adapter represent a missing or null id.
     */
    private val idAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(
        Long::class.javaObjectType,
        emptySet<Annotation?>(), "id"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet<Annotation?>(), "code"
    )

    override fun fromJson(reader: JsonReader): ProgramData {
        var programId: Long? = null
        var programCode: String? = null
        var programName: String? = null
        var degree: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears twice, the later value overwrites the earlier one, and the
                // first is dropped without an error.
                0 -> programId = idAdapter.fromJson(reader)
                1 -> programCode = stringAdapter.fromJson(reader)
                2 -> programName = stringAdapter.fromJson(reader)
                3 -> degree = stringAdapter.fromJson(reader)
                4 -> type = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProgramData(
            id = programId,
            code = programCode,
            name = programName,
            degree = degree,
            type = type
        )
    }

    override fun toJson(writer: JsonWriter, value: ProgramData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written under its fixed name in this order, whatever order the keys
        // had when they were read.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("degree")
        stringAdapter.toJson(writer, value.degree)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String {
        // 64 = 21 for the prefix + 42 for the type name + 1 for the closing parenthesis.
        return buildString(64) {
            append("GeneratedJsonAdapter(")
            append("StudentContextData.ContextData.ProgramData")
            append(')')
        }
    }
}
