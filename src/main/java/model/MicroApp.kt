/*
 * Identifies micro apps by a string id, with fixed ids for the reader and additional resources,
 * and pairs an id with its start URL.
 */
package model

/** A micro app's id; the app's own micro apps have constants. */
@JvmInline
value class MicroAppId(val value: String) {
    companion object {
        val READER = MicroAppId("reader")
        val ADDITIONAL_RESOURCES = MicroAppId("additional-resources")
    }
}

/** A micro app available on the device: its start page. */
data class MicroApp(val id: MicroAppId, val url: String)
