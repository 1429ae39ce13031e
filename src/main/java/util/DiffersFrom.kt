package util

import kotlin.math.abs

/** Whether two progress values differ by more than rounding noise. */
fun Float.differsFrom(other: Float): Boolean = abs(this - other) > 0.0001f
