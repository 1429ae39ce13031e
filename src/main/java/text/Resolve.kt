package text

import android.content.res.Resources
import common.TitleText

/** The text read from [res], for places outside Compose such as notifications. */
fun TitleText.resolve(res: Resources): String = text ?: resId?.let { res.getString(it, *formatArgs.toTypedArray()) }.orEmpty()
