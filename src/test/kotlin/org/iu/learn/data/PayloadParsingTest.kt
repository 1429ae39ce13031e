/*
 * Checks the app's Moshi instance against sample JSON. Unknown keys are ignored, and null list
 * entries and missing optional fields come back as null. A missing required field fails with its
 * name, and a raw JSON value is held as text but written back as JSON.
 */
package org.iu.learn.data

import com.squareup.moshi.JsonDataException
import org.iu.learn.data.remote.model.BookData
import org.iu.learn.di.DataModule
import org.iu.learn.domain.model.ForceUpdateData
import org.iu.learn.ui.assessment.AssessmentApiMessageData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class PayloadParsingTest {
    private val moshi = DataModule.provideMoshi()

    @Test
    fun bookWithRenderingAndTableOfContentsParses() {
        val json = """{"contentId":"c1","sourceId":"s1","title":"Intro","courseCodes":["DLBX01",null],
            "rendering":{"url":"https://h/b","engine":{"type":"html","version":"2"}},
            "tableOfContents":{"hasBackmatter":false,"content":{"sections":[{"id":"u1","title":"Unit 1",
            "entries":[{"id":"1.1","title":"Cycle 1"}]},null]}},"unknown":{"x":1}}"""
        val book = moshi.adapter(BookData::class.java).fromJson(json)!!
        assertEquals("2", book.rendering?.engine?.version)
        // Nulls inside the list are kept, not dropped.
        assertEquals(listOf("DLBX01", null), book.courseCodes)
        val sections = book.tableOfContents?.content?.sections!!
        assertEquals("Cycle 1", sections[0]?.entries?.single()?.title)
        assertNull(sections[1])
        assertNull(book.author)
    }

    @Test
    fun requiredFieldMissingFails() {
        val adapter = moshi.adapter(ForceUpdateData::class.java)
        val error = assertThrows(JsonDataException::class.java) {
            // Everything but actionUrl is present, so the error names that field.
            adapter.fromJson("""{"title":"t","message":"m","actionText":"a","isClosable":true}""")
        }
        assertEquals(true, error.message!!.contains("actionUrl"))
    }

    @Test
    fun rawJsonValueIsKeptAsTextBothWays() {
        val adapter = moshi.adapter(AssessmentApiMessageData::class.java)
        val json = """{"id":"1","messageType":"state","message":{"state":{"answers":[{"questionId":3,"value":{"picked":[1,2]}}]}}}"""
        val message = adapter.fromJson(json)!!
        // The nested object comes back as its compact JSON text.
        assertEquals("""{"picked":[1,2]}""", message.message?.state?.answers?.single()?.value)
        // Serialising writes it as an object again, not as a quoted string.
        assertEquals(true, adapter.toJson(message).contains(""""value":{"picked":[1,2]}"""))
    }
}
