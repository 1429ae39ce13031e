/*
 * Hosts the support micro app. A request it sends is acted on only when its command is WRITE_EMAIL
 * and it carries a payload, which then goes to mainViewModel.setSupportEmail; every other request
 * is ignored.
 */
package org.iu.learn.ui

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import model.MicroAppId
import org.iu.learn.ui.microapp.BasicMicroAppViewModel
import org.iu.learn.ui.microapp.MicroAppView

/** The support micro app; when it asks to write an e-mail, the activity opens the mail app with the address it names. */
@Composable
fun SupportScreen(mainViewModel: MainViewModel, viewModel: BasicMicroAppViewModel = hiltViewModel()) {
    MicroAppView(viewModel.delegate, viewModel, MicroAppId("support")) { request ->
        if (request.command == "WRITE_EMAIL") request.payload?.let(mainViewModel::setSupportEmail)
    }
}
