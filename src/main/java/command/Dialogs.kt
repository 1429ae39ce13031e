/*
 * Holds two Compose dialogs: one for a UserCommand.Dialog event and the forced-update dialog of
 * ScreenState. The first keeps its own open flag. The second has no open state and leaves
 * dismissal to its caller.
 */
package command

import android.content.Intent
import android.net.Uri
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import text.appString
import com.sydero.R
import common.Event
import presentation.ScreenState.ForceUpdateState
import text.asString

/** A dialog pushed as a [UserCommand]; it stays until the user closes it. */
@Composable
fun UserCommandDialog(dialog: UserCommand.Dialog, event: Event<UserCommand>) {
    // Keyed on event.id, so a new event opens the dialog again even when its texts are the same,
    // while recomposing with the same event keeps it closed.
    var open by remember(event.id) { mutableStateOf(true) }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            title = { Text(dialog.title.asString()) },
            text = { Text(dialog.message.asString()) },
            confirmButton = { TextButton(onClick = { open = false }) { Text(appString(R.string.action_ok)) } },
        )
    }
}

/** The forced-update dialog: its button opens the update link; only a closable one can be dismissed. */
@Composable
fun GeneralDialog(dialog: ForceUpdateState, onDismissRequest: () -> Unit) {
    val context = LocalContext.current
    // runCatching swallows a failure to start the activity, such as no app that handles the link,
    // and the dialog stays open; a dialog that is not closable ignores taps outside it and the
    // back button.
    AlertDialog(
        onDismissRequest = { if (dialog.isClosable) onDismissRequest() },
        title = { Text(dialog.title) },
        text = { Text(dialog.content) },
        confirmButton = {
            TextButton(onClick = {
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(dialog.buttonLink))) }
            }) { Text(dialog.buttonLabel) }
        },
        dismissButton = if (dialog.isClosable) {
            { TextButton(onClick = onDismissRequest) { Text(appString(R.string.action_close)) } }
        } else null,
    )
}
