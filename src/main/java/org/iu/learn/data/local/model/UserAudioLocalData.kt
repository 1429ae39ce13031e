/*
 * Room table holding a user's last playback position in seconds. The four ids together form the
 * composite key, so there is one row per user, source, unit and cycle.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Keeps this class from being removed or renamed by the code shrinker.
 */
@Keep
@Entity(tableName = "user_audio", primaryKeys = ["user_id", "source_id", "unit_id", "cycle_id"])
data class UserAudioLocalData(
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "source_id")
    val sourceId: String,
    @ColumnInfo(name = "unit_id")
    val unitId: String,
    @ColumnInfo(name = "cycle_id")
    val cycleId: String,
    @ColumnInfo(name = "last_playback_in_seconds")
    val lastPlaybackInSeconds: Long,
    @ColumnInfo(name = "is_last_playing_cycle")
    val isLastPlayingCycle: Boolean,
)
