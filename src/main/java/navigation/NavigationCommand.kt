/*
 * Describes one request sent over Navigator: a destination plus optional route arguments, a pop
 * target and a back-stack clear. The book constructor sends a null bookId as the text "null", not
 * as a missing argument.
 */
package navigation

/** Where to go, with the route's arguments, what to pop first and whether to clear the back stack. */
data class NavigationCommand(
    val destination: NavigationDestination,
    val params: Map<String, String>? = null,
    val popUpTo: NavigationParams? = null,
    val clearBackStack: Boolean = false,
    val isNested: Boolean = false,
) {
    /** Opens a book at a cycle; a missing cycle opens the book at its start. */
    constructor(destination: NavigationDestination, bookId: String?, sourceId: String) :
        this(destination, mapOf("bookCourseCode" to sourceId, "bookCycleId" to (bookId ?: "null")))

    enum class NavigationDestination {
        HOME, LOGIN, IU_DESIGN_COMPONENTS_OVERVIEW, COURSE_DETAILS, SETTINGS, DEBUG, DOWNLOADS,
        DOWNLOAD_SETTINGS, BOOK_READER, SPLASH_SCREEN, LISTEN, DISCOVERY, DISCOVERY_SEARCH, SUPPORT,
        ADDITIONAL_RESOURCES, FLASH_CARDS, FLASH_CARDS_SUB, BACK, BOOK,
    }

    /**
     * Names the destination to pop back to and whether that destination is popped too.
     */
    data class NavigationParams(val destination: NavigationDestination, val inclusive: Boolean)
}
