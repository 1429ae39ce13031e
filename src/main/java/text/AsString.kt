package text

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import common.TitleText

/** The text in the current app language. */
@Composable
fun TitleText.asString(): String {
    val resources = LocalContext.current.resources
    return text ?: resId?.let { resources.getString(it, *formatArgs.toTypedArray()) }.orEmpty()
}
