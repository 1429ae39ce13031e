/*
 * Turns a destination into its route template with one exhaustive when, so a new
 * NavigationDestination constant fails to compile until it gets a route here.
 */
package routes

import navigation.NavigationCommand.NavigationDestination

/** The route template of each destination in MainActivity's nav graph; BACK is popped, not navigated to. */
fun NavigationDestination.toRoute(): String = when (this) {
    NavigationDestination.HOME -> "home"
    NavigationDestination.LOGIN -> "login"
    NavigationDestination.IU_DESIGN_COMPONENTS_OVERVIEW -> "example"
    // The braced part is a path argument; CurrentCourseSource reads it back from the saved state
    // as "courseCode".
    NavigationDestination.COURSE_DETAILS -> "courseDetails/{courseCode}"
    // BOOK_READER and BOOK share one template, so both open the same reader screen.
    NavigationDestination.BOOK_READER, NavigationDestination.BOOK -> "bookReader/{bookCourseCode}/{bookCycleId}"
    NavigationDestination.LISTEN -> "listen/{listenCourseCode}/{cycleId}"
    NavigationDestination.SPLASH_SCREEN -> "splashScreen"
    NavigationDestination.SETTINGS -> "settings"
    NavigationDestination.DEBUG -> "debug"
    NavigationDestination.DOWNLOADS -> "downloads"
    NavigationDestination.DOWNLOAD_SETTINGS -> "downloadSettings"
    NavigationDestination.DISCOVERY -> "discovery"
    NavigationDestination.DISCOVERY_SEARCH -> "discoverySearch"
    NavigationDestination.SUPPORT -> "support"
    NavigationDestination.ADDITIONAL_RESOURCES -> "additionalResources"
    NavigationDestination.FLASH_CARDS -> "flashCards"
    NavigationDestination.FLASH_CARDS_SUB -> "subDestinationFlashCards"
    NavigationDestination.BACK -> "back"
}
