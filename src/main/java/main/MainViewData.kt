package main

import androidx.compose.material.DrawerValue
import common.TitleText
import download.DownloadCommandViewData
import presentation.ScreenState.ForceUpdateState

/** The main screen as drawn: [route] is the nav graph's fixed start route, [currentRoute] the one showing. */
data class MainViewData(
    val route: String,
    val currentRoute: String,
    val title: TitleText,
    val subtitle: String?,
    val userName: String,
    val drawerValue: DrawerValue,
    val isBackButtonVisible: Boolean,
    val isAdditionalResourcesAvailable: Boolean,
    val isLoading: Boolean,
    val showTopBar: Boolean,
    val requestNotificationPermission: Boolean,
    val supportEmail: String?,
    val showBottomSheet: Boolean,
    val bottomSheet: List<DownloadCommandViewData>?,
    val showDialog: Boolean,
    val dialog: ForceUpdateState?,
)
