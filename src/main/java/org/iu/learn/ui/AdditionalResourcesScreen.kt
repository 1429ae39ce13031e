package org.iu.learn.ui

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import model.MicroAppId
import org.iu.learn.ui.microapp.BasicMicroAppViewModel
import org.iu.learn.ui.microapp.MicroAppView

/** The additional resources micro app; the top bar offers it only while MainViewModel says it is available. */
@Composable
fun AdditionalResourcesScreen(mainViewModel: MainViewModel, viewModel: BasicMicroAppViewModel = hiltViewModel()) {
    MicroAppView(viewModel.delegate, viewModel, MicroAppId.ADDITIONAL_RESOURCES)
}
