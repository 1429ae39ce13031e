/*
 * Holds a flashcard request's course, optional unit and cycle, and selected text, passed between
 * Android components as a Parcelable and sent as JSON through Moshi.
 */
package org.iu.learn.ui.flashcards.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class CreateFlashcardPayloadData(
    @Json(name = "courseName")
    val courseName: String,
    @Json(name = "unitName")
    val unitName: String? = null,
    @Json(name = "cycleName")
    val cycleName: String? = null,
    @Json(name = "selectedText")
    val selectedText: String,
): Parcelable
