package org.iu.learn.data.local.model

import androidx.annotation.Keep

/**
 * Kept from shrinking so the class and member names stay stable.
 */
@Keep
data class UserAudioLocalData(
    val userId: String,
    val sourceId: String,
    val unitId: String,
    val cycleId: String,
    val lastPlaybackInSeconds: Long,
    val isLastPlayingCycle: Boolean,
)
