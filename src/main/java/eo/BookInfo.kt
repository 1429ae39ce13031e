package eo

import domain.CourseCode
import model.SourceId

/** The book the reader shows for a course. */
data class BookInfo(val code: CourseCode, val sourceId: SourceId)
