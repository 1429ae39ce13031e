/*
 * Room row that stores one renderer version for each pair of book source id and user id, which
 * together form the primary key.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

@Keep
@Entity(tableName = "book_migration_display", primaryKeys = ["book_source_id", "user_id"])
data class BookMigrationDisplayLocalData(
    @ColumnInfo(name = "book_source_id")
    val sourceId: String,
    @ColumnInfo(name = "book_render_version")
    val rendererVersion: String,
    @ColumnInfo(name = "user_id")
    val userId: String
)
