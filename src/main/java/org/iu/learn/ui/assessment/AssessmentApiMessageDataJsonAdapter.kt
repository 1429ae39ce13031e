/*
 * Reads and writes AssessmentApiMessageData for Moshi. fromJson reads the three known keys and
 * records in a bit mask which ones were seen. If all three appeared, it calls the primary
 * constructor. Otherwise it calls the Kotlin defaults constructor, which it finds by reflection
 * and caches. Explicit nulls and absent keys are both accepted.
 */
package org.iu.learn.ui.assessment

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssessmentApiMessageDataJsonAdapter(moshi: Moshi) : JsonAdapter<AssessmentApiMessageData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "messageType",
        "message",
    )

    /**
     * One nullable string adapter serves both id and messageType.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    private val messageAdapter: JsonAdapter<AssessmentApiMessageData.AssessmentApiMessage?> =
        moshi.adapter(AssessmentApiMessageData.AssessmentApiMessage::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<AssessmentApiMessageData>? = null

    override fun fromJson(reader: JsonReader): AssessmentApiMessageData {
        var id: String? = null
        var messageType: String? = null
        var message: AssessmentApiMessageData.AssessmentApiMessage? = null
        // The mask starts with every bit set; bits 0, 1 and 2 stand for id, messageType and
        // message and are cleared when that key is read.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    messageType = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    message = messageAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
            }
        }
        reader.endObject()

        // All three properties were read; otherwise the defaults constructor fills in the missing ones
        if (mask == -8) {
            return AssessmentApiMessageData(
                id = id,
                messageType = messageType,
                message = message,
            )
        }

        // The constructor lookup is stored after first use; concurrent first calls may each look
        // it up, and any of the results works.
        val localConstructor = constructorRef ?: AssessmentApiMessageData::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            AssessmentApiMessageData.AssessmentApiMessage::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Set bits tell the defaults constructor which arguments to replace with defaults: if only
        // id was read, the mask is -2, so messageType and message get their null defaults. The
        // final null fills the marker parameter.
        return localConstructor.newInstance(id, messageType, message, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: AssessmentApiMessageData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("messageType")
        stringAdapter.toJson(writer, value.messageType)
        writer.name("message")
        messageAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 46 is the exact length: 21 for the prefix, 24 for the class name and 1 for the
        // closing parenthesis.
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("AssessmentApiMessageData").append(')')
        }
    }
}
