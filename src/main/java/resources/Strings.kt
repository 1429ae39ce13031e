/*
 * Analytics result tags; toString returns the lowercase tag, so string templates write it
 * directly.
 */
package resources

/** The result tags of a finished quiz in analytics. */
enum class Strings(private val tag: String) {
    STRING_COMPLETED("completed"),
    STRING_PASSED("passed"),
    STRING_FAILED("failed");

    override fun toString(): String = tag
}
