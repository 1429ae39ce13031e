/*
 * Defines the Room row that stores a book locally, plus the JSON shapes nested alongside it.
 * BookLocalData maps onto table book, and its @ColumnInfo names fix the schema, so renaming a
 * property leaves the columns unchanged. AudioInformation is flattened into that same row. Audio,
 * Cycle and Keyword are not entity fields. They only describe JSON that Moshi's generated adapters
 * read and write.
 */
package org.iu.learn.data.local.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@Entity(tableName = "book", primaryKeys = ["content_id"])
data class BookLocalData(
    @ColumnInfo(name = "area_of_competence")
    val areaOfCompetence: String?,
    @ColumnInfo(name = "assessment_zip_url")
    val assessmentZipUrl: String?,
    val author: String,
    @ColumnInfo(name = "book_language")
    val bookLanguage: String,
    @ColumnInfo(name = "content_id")
    val contentId: String,
    @ColumnInfo(name = "content_version")
    val contentVersion: String,
    @ColumnInfo(name = "course_codes")
    val courseCodes: String,
    @ColumnInfo(name = "cover_image_url")
    val coverImageUrl: String,
    @ColumnInfo(name = "created_at")
    val createdAt: String,
    @ColumnInfo(name = "learning_objectives")
    val learningObjectives: String?,
    @ColumnInfo(name = "lecture_name")
    val lectureName: String,
    @ColumnInfo(name = "mef_converter_version")
    val mefConverterVersion: String?,
    @ColumnInfo(name = "module_director_description")
    val moduleDirectorDescription: String?,
    @ColumnInfo(name = "module_director_image_url")
    val moduleDirectorImageUrl: String?,
    @ColumnInfo(name = "module_director_name")
    val moduleDirectorName: String?,
    @ColumnInfo(name = "number_of_quizzes")
    val numberOfQuizzes: Int?,
    @ColumnInfo(name = "number_of_units")
    val numberOfUnits: Int?,
    @ColumnInfo(name = "renderer_version")
    val rendererVersion: String,
    @ColumnInfo(name = "rendering_content_url")
    val renderingContentUrl: String,
    @ColumnInfo(name = "rendering_created_at")
    val renderingCreatedAt: String,
    @ColumnInfo(name = "rendering_type")
    val renderingType: String,
    @ColumnInfo(name = "rendering_version")
    val renderingVersion: String,
    @ColumnInfo(name = "rendering_source_url")
    val renderingSourceUrl: String,
    @ColumnInfo(name = "rendering_url")
    val renderingUrl: String,
    @ColumnInfo(name = "source_cover_image_path")
    val sourceCoverImagePath: String,
    @ColumnInfo(name = "source_id")
    val sourceId: String,
    val subtitle: String,
    @ColumnInfo(name = "table_of_contents")
    val tableOfContents: String,
    val title: String,
    @ColumnInfo(name = "updated_at")
    val updatedAt: String,
    @ColumnInfo(name = "video_keywords")
    val videoKeywords: String?,
    @ColumnInfo(name = "interactive_book_download_path")
    val interactiveBookDownloadPath: String?,
    @ColumnInfo(name = "interactive_book_space_in_bytes")
    val interactiveBookSpaceInBytes: Long?,
    @ColumnInfo(name = "quiz_download_path")
    val quizDownloadPath: String?,
    @ColumnInfo(name = "quiz_space_in_bytes")
    val quizSpaceInBytes: Long?,
    @Embedded(prefix = "audio_information_")
    val audioInformation: AudioInformation?
) {
    // Audio Information
    data class AudioInformation(
        @ColumnInfo(name = "source_id")
        val sourceId: String,
        @ColumnInfo(name = "thumbnail_url")
        val thumbnailUrl: String?,
        @ColumnInfo(name = "thumbnail_path")
        val thumbnailPath: String?,
        @ColumnInfo(name = "thumbnail_size")
        val thumbnailSize: Long?,
        val title: String,
        val audios: String
    )

    // Moshi's generated adapter requires cycles, title and unitId. A missing or null value for any
    // of these non-null properties makes parsing throw instead of yielding a default.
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
         * The JSON key downloadedSize maps to the property downloadSize, so renaming either one
         * changes the wire format differently. downloadPath and downloadSize are nullable and may
         * be absent from the JSON. cycleId, duration, title and url must be present.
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

    // All five properties are non-null, so a Keyword object missing any key, or holding null for
    // one, fails to parse.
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
