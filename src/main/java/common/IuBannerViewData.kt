package common

/** A notice shown at the top of the home screen. */
data class IuBannerViewData(val title: String, val text: String)
