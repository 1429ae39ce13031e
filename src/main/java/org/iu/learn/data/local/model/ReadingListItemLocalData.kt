/*
 * Room entity for one reading-list item, keyed by source_id and user_id together, so each pair
 * holds one row; syncState is stored as text.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

@Keep
@Entity(tableName = "reading_list", primaryKeys = ["source_id", "user_id"])
data class ReadingListItemLocalData(
    @ColumnInfo(name = "source_id")
    val sourceId: String,
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "cover_image_url")
    val coverImageUrl: String,
    val title: String,
    @ColumnInfo(name = "sync_state")
    val syncState: String,
)
