package org.iu.learn.data.local.model

import androidx.annotation.Keep

@Keep
data class BookAnchorLocalData(
    val anchorSourceId: String,
    val userId: String,
    val anchorId: String,
    val category: String?,
    val note: String?,
    val type: String,
    val updatedAt: String,
    val syncState: String,
    val bookLocation: BookLocation,
    val bookSelection: BookSelection,
    val bookData: BookData,
) {
    data class BookSelection(
        val content: String,
        val type: String,
    )

    /**
     * unitIndex and cycleIndex may be null, while percentage is always present, so it is the one
     * location value every anchor carries.
     */
    data class BookLocation(
        val unitIndex: Int?,
        val cycleIndex: Int?,
        val percentage: Double,
    )

    data class BookData(
        val payload: String,
        val rendererVersion: String,
    )
}
