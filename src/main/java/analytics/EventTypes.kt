/*
 * Named integer codes for analytics events; being const vals, they are inlined where they are
 * used.
 */
package analytics

/** The categories of analytics events. */
object EventCategoryTypes {
    const val Life = 5
}

/** What an analytics event tells happened. */
object EventActionTypes {
    const val EndInteraction = 16
}
