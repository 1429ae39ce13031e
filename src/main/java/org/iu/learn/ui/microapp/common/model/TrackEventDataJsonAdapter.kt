/*
 * Reads and writes TrackEventData as a JSON object with a required name string and an optional
 * payload map. While scanning, fromJson clears a mask bit when payload appears. If it appeared,
 * the ordinary constructor runs; otherwise a cached, reflectively found Kotlin default-argument
 * constructor applies payload's declared default.
 */
package org.iu.learn.ui.microapp.common.model

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class TrackEventDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackEventData>() {
    /**
     * Set on first use by the fallback branch of fromJson and reused afterwards; a race between
     * threads at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TrackEventData>? = null

    public override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("TrackEventData").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("name", "payload")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(), "payload")

    public override fun fromJson(reader: JsonReader): TrackEventData = with(reader) {
        var name: String? = null
        var payload: Map<String, Any>? = null
        // A set bit means use that parameter's default; it starts at -1 with every bit set, and
        // only bit 1, for payload, is ever cleared.
        var mask0 = -1

        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("name", "name", reader)
                1 -> {
                    // An explicit JSON null is accepted here and still counts as present.
                    payload = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Mark payload as present so its default value is not used.
                    mask0 = mask0 and (1 shl 1).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()

        // Example: after payload is read, mask0 is -1 and (2).inv() = -3, which equals (2).inv(),
        // so no reflection is needed.
        if (mask0 == (1 shl 1).inv()) {
            TrackEventData(
                name = name ?: throw missingProperty("name", "name", reader),
                payload = payload
            )
        } else {
            // Fall back to the synthetic constructor that fills in default values.
            val localConstructor: Constructor<TrackEventData> = this@TrackEventDataJsonAdapter.constructorRef ?:
                TrackEventData::class.java.getDeclaredConstructor(String::class.java, Map::class.java,
                    Int::class.javaPrimitiveType, DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this@TrackEventDataJsonAdapter.constructorRef = it }
            // Bit 0 stays set, but name has no default, so only payload is substituted; the
            // trailing null fills the DefaultConstructorMarker slot.
            localConstructor.newInstance(
                name ?: throw missingProperty("name", "name", reader),
                payload,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: TrackEventData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        with(writer) {
            beginObject()

            name("name")
            stringAdapter.toJson(writer, value_.name)

            name("payload")
            nullableMapOfStringAnyAdapter.toJson(writer, value_.payload)

            endObject()
        }
    }
}
