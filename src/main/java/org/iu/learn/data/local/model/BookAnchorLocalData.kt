/*
 * Room row for a book anchor, keyed by source id, user id and anchor id together, so one anchor id
 * can repeat across sources or users. Location, selection and renderer data are embedded as
 * prefixed columns of the same table.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity

@Keep
@Entity(tableName = "book_anchor", primaryKeys = ["source_id", "user_id", "id"])
data class BookAnchorLocalData(
    @ColumnInfo(name = "source_id")
    val anchorSourceId: String,
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "id")
    val anchorId: String,
    val category: String?,
    val note: String?,
    val type: String,
    @ColumnInfo(name = "updated_at")
    val updatedAt: String,
    @ColumnInfo(name = "sync_state")
    val syncState: String,
    @Embedded(prefix = "book_location_")
    val bookLocation: BookLocation,
    @Embedded(prefix = "book_selection_")
    val bookSelection: BookSelection,
    @Embedded(prefix = "book_data_")
    val bookData: BookData,
) {
    data class BookSelection(
        val content: String,
        val type: String,
    )

    /**
     * Stored as columns book_location_unit_index, book_location_cycle_index and
     * book_location_percentage; both indexes may be null, but percentage may not.
     */
    data class BookLocation(
        @ColumnInfo(name = "unit_index")
        val unitIndex: Int?,
        @ColumnInfo(name = "cycle_index")
        val cycleIndex: Int?,
        val percentage: Double,
    )

    data class BookData(
        val payload: String,
        @ColumnInfo(name = "rendering_version")
        val rendererVersion: String,
    )
}
