/*
 * Models a course's on-device audio as a feed of units. Each audio file has an address for each
 * VideoQuality key, so one file can have several URLs.
 */
package model

import domain.CourseKey
import video.VideoQuality

/** A course with its content on the device: its title, and the audio of each unit as a feed. */
data class CourseItem(val data: Data, val title: String?, val feed: Feed?) {
    data class Data(val id: CourseKey)

    data class Feed(val media: List<Media>)

    /** A unit's audio files. */
    data class Media(val title: String, val audioFiles: List<AudioFile>)

    /** An audio file with its address in each quality. */
    data class AudioFile(val name: String, val id: Id, val urls: Map<VideoQuality, String>) {
        data class Id(val id: String)
    }
}
