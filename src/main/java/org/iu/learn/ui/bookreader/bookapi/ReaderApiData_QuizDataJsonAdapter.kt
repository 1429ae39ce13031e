/*
 * Converts ReaderApiData.QuizData to and from a JSON object with the keys userName, quizLinks and
 * quizStates. Each value is handed to an adapter that the given Moshi instance supplies, and the
 * two list adapters are built for a parameterized List type. fromJson reads the object once, keeps
 * each known value in a local and clears that key's bit in an int mask. It then builds the object
 * with the plain constructor when all keys were seen, or otherwise with the defaults constructor,
 * which is looked up once by reflection and kept in constructorRef.
 */
package org.iu.learn.ui.bookreader.bookapi

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ReaderApiData_QuizDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReaderApiData.QuizData>() {
    /**
     * Holds the defaults constructor once it has been looked up. It is volatile so other threads
     * see the stored value; if two threads race, each looks up an equal constructor and stores it.
     */
    @Volatile
    private var constructorRef: Constructor<ReaderApiData.QuizData>? = null

    /**
     * The order of these keys sets the indices that selectName returns, so the when branches in
     * fromJson must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "userName", "quizLinks", "quizStates"
    )

    private val userNameAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userName")

    private val quizLinksAdapter: JsonAdapter<List<ReaderApiData.QuizLink>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ReaderApiData.QuizLink::class.java),
        emptySet(),
        "quizLinks"
    )

    private val quizStatesAdapter: JsonAdapter<List<ReaderApiData.QuizState>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ReaderApiData.QuizState::class.java),
        emptySet(),
        "quizStates"
    )

    override fun fromJson(reader: JsonReader): ReaderApiData.QuizData? {
        reader.beginObject()

        var userName: String? = null
        var quizLinks: List<ReaderApiData.QuizLink>? = null
        var quizStates: List<ReaderApiData.QuizState>? = null
        // Starts with every bit set, and a set bit means the key was not seen. Bit 0 stands for
        // userName, bit 1 for quizLinks and bit 2 for quizStates; a key that repeats overwrites
        // its local.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userName = this.userNameAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    quizLinks = this.quizLinksAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    quizStates = this.quizStatesAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // Both the name and its value must be consumed so the reader stays aligned on
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only bits 0 to 2 are ever cleared, so 0xfffffff8 means all three keys appeared. A key
        // given as JSON null still counts as present, so its default is not applied.
        if (mask == 0xfffffff8.toInt()) {
            // All fields were read, invoke the constructor directly
            return ReaderApiData.QuizData(
                userName,
                quizLinks,
                quizStates
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ReaderApiData.QuizData> = this.constructorRef
                ?: (ReaderApiData.QuizData::class.java.getDeclaredConstructor(String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
            // Example: input with only userName leaves the mask at 0xfffffffe. Bits 1 and 2 then
            // tell the constructor to use its own defaults for quizLinks and quizStates, and the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                userName,
                quizLinks,
                quizStates,
                mask,

                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ReaderApiData.QuizData?) {
        // A null value throws instead of being written as JSON null; callers must wrap the adapter
        // with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("userName")
            userNameAdapter.toJson(writer, value.userName)
            writer.name("quizLinks")
            quizLinksAdapter.toJson(writer, value.quizLinks)
            writer.name("quizStates")
            quizStatesAdapter.toJson(writer, value.quizStates)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ReaderApiData.QuizData" + ")"
    }
}
