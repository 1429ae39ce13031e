/*
 * Defines the JSON payload shapes for the book reader as immutable data classes, all nested in one
 * object. Every class carries Moshi's generateAdapter flag, so Moshi's code generator builds a
 * typed adapter for each one. Small shared shapes such as AnchoredElement, Color, Location and
 * Text sit inside larger payloads like LoadBook, UpsertAnchors and CompiledSearchResultAnchors, so
 * one adapter call reads or writes the whole tree. Properties with defaults may be absent from the
 * JSON. Non-null properties without defaults must be present, or Moshi throws when reading.
 */
package org.iu.learn.ui.bookreader.bookapi

import com.squareup.moshi.JsonClass

/**
 * Holds no state and acts only as a namespace, so callers refer to payloads as
 * ReaderApiData.LoadBook and similar.
 */
object ReaderApiData {

    // Interactive Book UI Events
    @JsonClass(generateAdapter = true)
    data class AnchorClicked(val anchoredElement: AnchoredElement? = null)

    /**
     * The same shape is reused as LoadBook.goToAnchor.
     */
    @JsonClass(generateAdapter = true)
    data class AnchorId(val anchorId: String? = null)

    // Data Structures for anchored elements and other common structures
    @JsonClass(generateAdapter = true)
    data class AnchoredElement(
        val id: String? = null,
        val type: String? = null,
        val color: Color? = null,
        val location: Location? = null,
        val bookData: String? = null,
        val text: Text? = null
    )

    // Interactive Book Product API Commands
    @JsonClass(generateAdapter = true)
    data class ChangeSettings(
        val fontSizeMultiplier: Double? = null,
        val fontFamily: String,
        val bionicReading: BionicReading
    ) {
        /**
         * The enclosing ChangeSettings requires fontFamily and bionicReading in the JSON, while
         * fontSizeMultiplier may be omitted. Both fields here are required too, and the code sets
         * no range on fixationPoint.
         */
        @JsonClass(generateAdapter = true)
        data class BionicReading(
            val isEnabled: Boolean,
            val fixationPoint: Int
        )
    }

    // Data Structures for anchored elements and other common structures
    @JsonClass(generateAdapter = true)
    data class Color(val background: String? = null, val border: String? = null)

    /**
     * Results can arrive over several payloads, and isFinalBatch marks the last one; it may also
     * be null.
     */
    @JsonClass(generateAdapter = true)
    data class CompiledSearchResultAnchors(
        val searchResultsBatch: List<AnchoredElement>? = null,
        val isFinalBatch: Boolean? = null
    )

    @JsonClass(generateAdapter = true)
    data class EnterFullscreen(val content: String? = null, val assetBasePath: String? = null)

    @JsonClass(generateAdapter = true)
    data class InputEvent(val type: String? = null)

    /**
     * None of the fields has a default. The nullable interactiveQuizData and goToAnchor become
     * null when absent, but any missing non-null field fails the whole parse.
     */
    @JsonClass(generateAdapter = true)
    data class LoadBook(
        val bookDataUrl: String,
        val bookMetaUrl: String,
        val assetBasePath: String,
        val anchoredElements: List<AnchoredElement>,
        val interactiveQuizData: QuizData?,
        val videoKeywords: Map<String, List<VideoKeyword>>,
        val goToAnchor: AnchorId?
    )

    /**
     * Both lists are nullable, so consumers must treat null separately from an empty list.
     */
    @JsonClass(generateAdapter = true)
    data class LoadComplete(
        val changedAnchoredElements: List<AnchoredElement>? = null,
        val unmappableAnchoredElements: List<AnchoredElement>? = null
    )

    /**
     * Carries the same two fields as EnterFullscreen, but here both are required.
     */
    @JsonClass(generateAdapter = true)
    data class LoadFullscreen(
        val content: String, 
        val assetBasePath: String
    )

    /**
     * All three values are Doubles, including the two indexes.
     */
    @JsonClass(generateAdapter = true)
    data class Location(
        val unitIndex: Double? = null,
        val cycleIndex: Double? = null,
        val percentage: Double? = null
    )

    @JsonClass(generateAdapter = true)
    data class PlayVideo(
        val dataUrl: String? = null,
        val kalturaId: String? = null,
        val name: String? = null,
        val thumbnailUrl: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class QuizData(
        val userName: String? = null,
        val quizLinks: List<QuizLink>? = null,
        val quizStates: List<QuizState>? = null
    )

    @JsonClass(generateAdapter = true)
    data class QuizEvent(val type: String? = null, val quizId: String? = null)

    @JsonClass(generateAdapter = true)
    data class QuizLink(
        val assessmentType: String? = null,
        val quizId: String? = null, 
        val referenceId: String? = null, 
        val fileName: String? = null, 
        val title: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class QuizState(
        val quizId: String? = null,
        val isPassed: Boolean? = null,
        val isStarted: Boolean? = null,
        val isFinished: Boolean? = null,
        val currentQuestion: Int? = null,
        val score: Int? = null,
        val maxScore: Int? = null
    )

    /**
     * The position is nested, so a payload without it parses with screenPosition null.
     */
    @JsonClass(generateAdapter = true)
    data class ScreenUpdateEvent(val screenPosition: ScreenPosition? = null) {
        @JsonClass(generateAdapter = true)
        data class ScreenPosition(
            val height: Double? = null,
            val width: Double? = null,
            val totalHeight: Double? = null,
            val totalWidth: Double? = null,
            val offsetLeft: Double? = null,
            val offsetTop: Double? = null,
            val x: Double? = null
        )
    }

    /**
     * Coordinates are whole-number Ints and both are required.
     */
    @JsonClass(generateAdapter = true)
    data class ScrollTo(val x: Int, val y: Int)

    @JsonClass(generateAdapter = true)
    data class Search(val string: String, val color: Color)

    // Data Structures for anchored elements and other common structures
    @JsonClass(generateAdapter = true)
    data class Text(
        val selectionType: String? = null,
        val selectedContent: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class TextSelected(val text: Text? = null)

    /**
     * quizId, isStarted and isFinished are required, while the result fields may stay null, for
     * example for a quiz that is started but not yet finished.
     */
    @JsonClass(generateAdapter = true)
    data class UpdateQuiz(
        val quizId: String,
        val isStarted: Boolean,
        val isFinished: Boolean,
        val isPassed: Boolean? = null,
        val score: Int? = null,
        val maxScore: Int? = null
    )

    /**
     * When the JSON omits isDeletingMissing, or Kotlin code leaves it out, it is true.
     */
    @JsonClass(generateAdapter = true)
    data class UpsertAnchors(
        val anchoredElements: List<AnchoredElement>,
        val isDeletingMissing: Boolean = true
    )

    /**
     * Has the same fields as PlayVideo plus contentId, and appears in LoadBook.videoKeywords under
     * string keys.
     */
    @JsonClass(generateAdapter = true)
    data class VideoKeyword(
        val contentId: String? = null,
        val dataUrl: String? = null,
        val kalturaId: String? = null,
        val name: String? = null,
        val thumbnailUrl: String? = null
    )
}
