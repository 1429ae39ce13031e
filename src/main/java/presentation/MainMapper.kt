/*
 * Copies the main screen's ScreenState, the support email and the download commands into the
 * MainViewData the activity draws. A few flags are combined on the way; the snackbar counter lives
 * on the mapper instance.
 */
package presentation

import download.DownloadCommandViewData
import javax.inject.Inject
import main.MainViewData

/** Turns the main screen's state into what the activity draws; also numbers the snackbars. */
class MainMapper @Inject constructor() {
    /**
     * Mutable state on the mapper; map neither reads nor changes it.
     */
    var snackbarId: Long = 0

    /**
     * The bottom sheet needs both its flag and at least one command, and the dialog needs its flag
     * and a forceUpdate. route gets startRoute, while currentRoute gets route.
     * requestNotificationPermission follows hasUser, not the state field of the same name.
     */
    fun map(state: ScreenState, supportEmail: String?, downloadCommands: List<DownloadCommandViewData>): MainViewData =
        MainViewData(
            route = state.startRoute,
            currentRoute = state.route,
            title = state.title,
            subtitle = state.subtitle,
            userName = state.userName,
            drawerValue = state.drawerValue,
            isBackButtonVisible = state.isBackButtonVisible,
            isAdditionalResourcesAvailable = state.isAdditionalResourcesAvailable,
            isLoading = state.isLoading,
            showTopBar = state.isNavigationVisible,
            requestNotificationPermission = state.hasUser,
            supportEmail = supportEmail,
            showBottomSheet = state.showDownloadCommands && downloadCommands.isNotEmpty(),
            bottomSheet = downloadCommands,
            showDialog = state.isForceUpdateVisible && state.forceUpdate != null,
            dialog = state.forceUpdate,
        )
}
