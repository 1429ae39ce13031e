package video

/** The picture quality asked of the video player: automatic, the lowest or the highest track. */
enum class VideoQuality { AUTOMATIC, LOW, HIGH }
