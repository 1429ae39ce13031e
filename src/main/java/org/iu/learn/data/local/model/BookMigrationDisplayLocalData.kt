package org.iu.learn.data.local.model

import androidx.annotation.Keep

/**
 * Every field is a non-null String, so all three must be supplied.
 */
@Keep
data class BookMigrationDisplayLocalData(
    val sourceId: String,
    val rendererVersion: String,
    val userId: String
)
