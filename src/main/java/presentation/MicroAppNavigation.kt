/*
 * Describes one navigation step; Params is null when nothing is popped first.
 */
package presentation

/** A navigation command as the nav controller follows it: a filled route, what to pop first, whether to clear. */
data class MicroAppNavigation(val route: String, val params: Params?, val shouldClearHistory: Boolean) {
    /**
     * [inclusive] tells whether popUpToRoute itself is popped too.
     */
    data class Params(val popUpToRoute: String, val inclusive: Boolean)
}
