package text

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import common.TitleText
import theme.LocalAppResources

/** The text in the current app language. */
@Composable
fun TitleText.asString(): String = text ?: resId?.let { appString(it, *formatArgs.toTypedArray()) }.orEmpty()

/** A string resource in the app language, also inside dialogs and popups. */
@Composable
fun appString(@StringRes id: Int, vararg formatArgs: Any): String =
    (LocalAppResources.current ?: LocalContext.current.resources).getString(id, *formatArgs)
