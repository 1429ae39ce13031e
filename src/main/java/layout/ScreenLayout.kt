/*
 * Decides layout choices by window size: compact or not.
 */
package layout

import core.ScreenConfiguration
import core.ScreenSize

/** Layout choices by window size. */
object ScreenLayout {
    fun isCompact(configuration: ScreenConfiguration): Boolean = configuration.size == ScreenSize.COMPACT
}
