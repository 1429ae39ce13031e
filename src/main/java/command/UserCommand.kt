/*
 * Lists what a view model asks the activity to show. Each text is a TitleText, resolved when it is
 * shown; a Snackbar also carries an id and a key.
 */
package command

import androidx.compose.material.SnackbarDuration
import common.TitleText

/** What a view model asks the activity to show: a snackbar or a dialog. */
sealed class UserCommand {
    data class Snackbar(
        val id: Long,
        val key: String,
        val message: TitleText,
        val actionLabel: TitleText?,
        val duration: SnackbarDuration,
    ) : UserCommand()

    data class Dialog(val title: TitleText, val message: TitleText) : UserCommand()
}
