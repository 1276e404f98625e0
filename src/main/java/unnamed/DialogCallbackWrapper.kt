package unnamed

import android.app.AlertDialog
import android.content.DialogInterface

/** Show listener of a one-action dialog: its accept button runs the action, then closes the dialog. */
class DialogCallbackWrapper(private val onAccept: ((DialogInterface, Int) -> Unit)?) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AgreementHelper.setAcceptClickListener(dialog, onAccept)
    }
}
