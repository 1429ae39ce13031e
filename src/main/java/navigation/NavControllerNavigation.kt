/*
 * Turns micro app navigation commands into NavController calls. It also reports every shown
 * destination to the main view model and to Sentry for as long as the composable stays in
 * composition.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import io.sentry.Breadcrumb
import io.sentry.Sentry
import org.iu.learn.ui.MainViewModel
import presentation.MicroAppNavigation

/** Follows a navigation command: "back" pops; otherwise pops up to the given route, or clears the back stack. */
fun NavController.navigateTo(navigation: MicroAppNavigation) {
    // "back" is a special route: it pops once and never navigates.
    if (navigation.route == "back") {
        popBackStack()
        return
    }
    navigate(navigation.route) {
        val params = navigation.params
        when {
            // When params are present they win, even if shouldClearHistory is also set.
            params != null -> popUpTo(params.popUpToRoute) { inclusive = params.inclusive }
            // Popping up to the graph itself, inclusive, empties the whole back stack before the
            // new route is pushed.
            navigation.shouldClearHistory -> popUpTo(graph.id) { inclusive = true }
        }
        // launchSingleTop is only set when history is cleared, so other navigations can push a
        // second copy of the same route.
        launchSingleTop = navigation.shouldClearHistory
    }
}

/**
 * Tells the main view model every destination the controller shows, so that its title, bars and route
 * follow pops too, and leaves a breadcrumb for each.
 */
@Composable
fun NavHostController.ObserveLifecycle() {
    val viewModel: MainViewModel = hiltViewModel()
    // Keyed on the controller: a new controller removes the old listener and adds a fresh one.
    DisposableEffect(this) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            destination.route?.let { viewModel.navigateFromRoute(it) }
            // A destination without a route still leaves a breadcrumb, with an empty name, but is
            // not sent to the view model.
            Sentry.addBreadcrumb(Breadcrumb.navigation("navigation", destination.route.orEmpty()))
        }
        addOnDestinationChangedListener(listener)
        onDispose { removeOnDestinationChangedListener(listener) }
    }
}
