package org.iu.learn.data.local.model

import androidx.annotation.Keep
import kd.Json
import kd.JsonClass

@Keep
data class BookLocalData(
    val areaOfCompetence: String?,
    val assessmentZipUrl: String?,
    val author: String,
    val bookLanguage: String,
    val contentId: String,
    val contentVersion: String,
    val courseCodes: String,
    val coverImageUrl: String,
    val createdAt: String,
    val learningObjectives: String?,
    val lectureName: String,
    val mefConverterVersion: String?,
    val moduleDirectorDescription: String?,
    val moduleDirectorImageUrl: String?,
    val moduleDirectorName: String?,
    val numberOfQuizzes: Int?,
    val numberOfUnits: Int?,
    val rendererVersion: String,
    val renderingContentUrl: String,
    val renderingCreatedAt: String,
    val renderingType: String,
    val renderingVersion: String,
    val renderingSourceUrl: String,
    val renderingUrl: String,
    val sourceCoverImagePath: String,
    val sourceId: String,
    val subtitle: String,
    val tableOfContents: String,
    val title: String,
    val updatedAt: String,
    val videoKeywords: String?,
    val interactiveBookDownloadPath: String?,
    val interactiveBookSpaceInBytes: Long?,
    val quizDownloadPath: String?,
    val quizSpaceInBytes: Long?,
    val audioInformation: AudioInformation?
) {
    // Audio Information
    data class AudioInformation(
        val sourceId: String,
        val thumbnailUrl: String?,
        val thumbnailPath: String?,
        val thumbnailSize: Long?,
        val title: String,
        val audios: String
    )

    @JsonClass(generateAdapter = true)
    data class Audio(
        @Json(name = "cycles")
        val cycles: List<Cycle>,
        @Json(name = "title")
        val title: String,
        @Json(name = "unitId")
        val unitId: String
    ) {
        /**
         * The property downloadSize is read from and written to the JSON key "downloadedSize".
         * Keep that key if the property is renamed, or values stored under it will no longer be
         * read.
         */
        @JsonClass(generateAdapter = true)
        data class Cycle(
            @Json(name = "cycleId")
            val cycleId: String,
            @Json(name = "duration")
            val duration: Long,
            @Json(name = "title")
            val title: String,
            @Json(name = "url")
            val url: String,
            @Json(name = "downloadPath")
            val downloadPath: String?,
            @Json(name = "downloadedSize")
            val downloadSize: Long?
        )
    }

    /**
     * All five fields are non-null, so each key must appear in the JSON for a Keyword to be built.
     */
    @JsonClass(generateAdapter = true)
    data class Keyword(
        @Json(name = "contentId")
        val contentId: String,
        @Json(name = "dataUrl")
        val dataUrl: String,
        @Json(name = "kalturaId")
        val kalturaId: String,
        @Json(name = "name")
        val name: String,
        @Json(name = "thumbnailUrl")
        val thumbnailUrl: String
    )
}
