/*
 * Converts AssessmentApiMessage objects to and from JSON objects with the keys userName, quiz,
 * state and theme. Strings go through Moshi's String adapter, and the nested state goes through
 * whatever adapter Moshi holds for AssessmentState. fromJson accepts the keys in any order and
 * records in a bit mask which ones appeared. It then builds the object either through the primary
 * constructor or through Kotlin's defaulting constructor, which it finds by reflection once and
 * caches. toJson writes all four keys in a fixed order.
 */
package org.iu.learn.ui.assessment

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssessmentApiMessageData_AssessmentApiMessageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AssessmentApiMessageData.AssessmentApiMessage>() {

    /**
     * The positions in this list are the indexes that selectName returns, so they must stay in
     * step with the when branches in fromJson. The JSON key is userName while the Kotlin property
     * is username.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "userName", "quiz", "state", "theme",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "username",
    )

    private val stateAdapter: JsonAdapter<AssessmentApiMessageData.AssessmentApiMessage.AssessmentState> =
        moshi.adapter(
            AssessmentApiMessageData.AssessmentApiMessage.AssessmentState::class.java,
            emptySet(), "state",
        )

    @Volatile
    private var constructor: Constructor<AssessmentApiMessageData.AssessmentApiMessage>? = null

    override fun fromJson(reader: JsonReader): AssessmentApiMessageData.AssessmentApiMessage {
        // Starts with every bit set: bit 0 stands for username, bit 1 for quiz, bit 2 for state
        // and bit 3 for theme.
        var mask = -1
        var username: String? = null
        var quiz: String? = null
        var state: AssessmentApiMessageData.AssessmentApiMessage.AssessmentState? = null
        var theme: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside options come back as -1, and both the name and the value are
                    // skipped so the reader sits on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    username = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    quiz = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    state = stateAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    theme = stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
            }
        }

        reader.endObject()

        // Every property read clears its bit; if any is missing, the constructor with default arguments is used.
        return if (mask == -16) {
            // -16 is -1 with its four low bits cleared, so every key was present (an explicit JSON
            // null also counts) and the values go straight to the primary constructor.
            AssessmentApiMessageData.AssessmentApiMessage(username, quiz, state, theme)
        } else {
            // Any other mask needs the synthetic constructor that takes the four values plus the
            // mask and a marker; a set bit tells it to use the declared default for that
            // parameter. For example, a message without theme gives -1 & ~7 = -8.
            val constructor = this.constructor ?: AssessmentApiMessageData.AssessmentApiMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java, AssessmentApiMessageData.AssessmentApiMessage.AssessmentState::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructor = it }

            // The trailing null fills the marker parameter.
            constructor.newInstance(username, quiz, state, theme, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AssessmentApiMessageData.AssessmentApiMessage?) {
        if (value_ == null) {
            // A null message is rejected rather than written as JSON null; callers who need that
            // wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // The key written here matches the read-side spelling userName, not the property name.
        writer.name("userName")
        stringAdapter.toJson(writer, value_.username)

        writer.name("quiz")
        stringAdapter.toJson(writer, value_.quiz)

        writer.name("state")
        stateAdapter.toJson(writer, value_.state)

        writer.name("theme")
        stringAdapter.toJson(writer, value_.theme)

        writer.endObject()
    }

    override fun toString(): String = buildString(67) { append("GeneratedJsonAdapter(").append("AssessmentApiMessageData.AssessmentApiMessage").append(')') }
}
