/*
 * Holds either a resource id with its format arguments or a plain text, and every field is
 * optional. The second constructor copies an array of arguments into the stored list.
 */
package common

import androidx.annotation.StringRes

/** A text shown to the user: a string resource with its format arguments, or a plain [text]. */
data class TitleText(@StringRes val resId: Int? = null, val formatArgs: List<Any> = emptyList(), val text: String? = null) {
    constructor(resId: Int, formatArgs: Array<out Any>) : this(resId, formatArgs.toList())
}
