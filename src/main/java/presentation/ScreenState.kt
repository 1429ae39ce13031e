/*
 * Holds what the main screen shows around the current destination: title, drawer, routes, flags
 * for loading, navigation, downloads and the force-update dialog, plus the user. MainMapper turns
 * it into MainViewData.
 */
package presentation

import androidx.compose.material.DrawerValue
import common.TitleText

/** What the main screen shows around the current destination. */
data class ScreenState(
    val forceUpdate: ForceUpdateState?,
    val isLoading: Boolean,
    val isAdditionalResourcesAvailable: Boolean,
    val overlay: Overlay?,
    val isNavigationVisible: Boolean,
    val isForceUpdateVisible: Boolean,
    val userName: String,
    val drawerValue: DrawerValue,
    val route: String,
    val startRoute: String,
    val isBackButtonVisible: Boolean,
    val showDownloadCommands: Boolean,
    val subtitle: String?,
    val title: TitleText,
    val hasUser: Boolean,
    val requestNotificationPermission: Boolean,
) {
    /**
     * Content of the force-update dialog; MainMapper shows it only while isForceUpdateVisible is
     * also true.
     */
    data class ForceUpdateState(
        val title: String,
        val content: String,
        val buttonLabel: String,
        val buttonLink: String,
        val isClosable: Boolean,
    )

    /** Something shown over the current screen. */
    sealed interface Overlay
}
