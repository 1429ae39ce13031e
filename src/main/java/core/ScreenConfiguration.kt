/*
 * The size class and orientation of a window, as ProvideScreenConfiguration computes them.
 */
package core

/** The window's size class; compact windows (phones) are held in portrait. */
enum class ScreenSize { COMPACT, MEDIUM, EXPANDED }

data class ScreenConfiguration(val size: ScreenSize, val isLandscape: Boolean)
