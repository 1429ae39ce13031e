package org.iu.learn.data.local.model

import androidx.annotation.Keep

@Keep
data class ReadingListItemLocalData(
    val sourceId: String,
    val userId: String,
    val coverImageUrl: String,
    val title: String,
    val syncState: String,
)
