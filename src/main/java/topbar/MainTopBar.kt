/*
 * Renders the top bar from MainViewData and sends its clicks to MainViewModel. The menu button and
 * dismissal update the view model's drawer state, which comes back as viewData.drawerValue and
 * opens or closes the dropdown. A menu entry asks the view model to navigate to that root
 * destination.
 */
package topbar

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.DrawerValue
import androidx.compose.material.DropdownMenu
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import text.appString
import androidx.hilt.navigation.compose.hiltViewModel
import com.sydero.R
import main.MainViewData
import navigation.NavigationCommand.NavigationDestination
import org.iu.learn.ui.MainViewModel
import text.asString

/** Which of the nested nav hosts the bar belongs to; the main one is 0. */
data class NavHostInner(val index: Int)

/** The app bar of the top-level screens: title, subtitle, back, and the menu of top-level destinations. */
@Composable
fun MainTopBar(viewData: MainViewData, navHostInner: NavHostInner) {
    val viewModel: MainViewModel = hiltViewModel()
    /**
     * Inside IuTheme this is a ContextWrapper, not the Activity, so the back button has to unwrap
     * it with findActivity.
     */
    val context = LocalContext.current
    TopAppBar(
        title = {
            Column {
                Text(viewData.title.asString())
                // The subtitle line appears only when viewData carries a subtitle.
                viewData.subtitle?.let { Text(it) }
            }
        },
        navigationIcon = if (viewData.isBackButtonVisible) {
            { TextButton(onClick = { context.findActivity()?.onBackPressed() }, colors = ButtonDefaults.textButtonColors(contentColor = LocalContentColor.current)) { Text(appString(R.string.action_back)) } }
        } else null,
        actions = {
            Box {
                TextButton(onClick = { viewModel.updateDrawerState(DrawerValue.Open, null) }, colors = ButtonDefaults.textButtonColors(contentColor = LocalContentColor.current)) {
                    Text(appString(R.string.action_menu))
                }
                // The menu keeps no state of its own: it is open exactly while
                // viewData.drawerValue is Open.
                DropdownMenu(
                    expanded = viewData.drawerValue == DrawerValue.Open,
                    onDismissRequest = { viewModel.updateDrawerState(DrawerValue.Closed, null) },
                ) {
                    // Each entry is a pair of destination and title resource, read through
                    // appString so the title follows the app language.
                    rootDestinations(viewData).forEach { (destination, title) ->
                        DropdownMenuItem(onClick = { viewModel.onNavigateToAnyRootDestination(destination) }) {
                            Text(appString(title))
                        }
                    }
                }
            }
        },
    )
}

/**
 * The order here is the menu's order. takeIf yields null when additional resources aren't
 * available, and listOfNotNull drops that null, so the entry is hidden.
 */
private fun rootDestinations(viewData: MainViewData) = listOfNotNull(
    NavigationDestination.HOME to R.string.courses_title,
    NavigationDestination.DISCOVERY to R.string.discovery_title,
    NavigationDestination.FLASH_CARDS to R.string.flashCards_topbar_title,
    (NavigationDestination.ADDITIONAL_RESOURCES to R.string.additionalResources_title).takeIf { viewData.isAdditionalResourcesAvailable },
    NavigationDestination.SUPPORT to R.string.support_title,
    NavigationDestination.SETTINGS to R.string.settings_title,
    NavigationDestination.DEBUG to R.string.debugmode_label,
)

/**
 * Walks the wrapper chain to the first Activity; a chain that ends in a plain Context gives null,
 * and the back click then does nothing.
 */
private fun android.content.Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
