package eo

import org.iu.learn.data.local.model.CourseVideoLocalData

/** A course's videos, in playlist order, and the playlist the user chose last ([playlistId], null before any choice). */
data class PlaylistSelection(val playlistId: String?, val videos: List<CourseVideoLocalData>)
