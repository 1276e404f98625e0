package unnamed

import android.app.AlertDialog
import android.content.DialogInterface

/** Show listener of a dialog whose accept button runs action; either button then closes the dialog. */
class DialogClickAction(private val action: (DialogInterface, Int) -> Any?) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AgreementHelper.setAcceptClickListener(dialog) { clicked, which -> action(clicked, which) }
        AgreementHelper.setCancelClickListener(dialog, null)
    }
}
