package unnamed

import android.app.AlertDialog
import android.content.DialogInterface

/** Show listener of a dialog with custom labels: each button runs its callback, then closes the dialog. */
class TwoButtonListener(
    private val onOk: ((DialogInterface, Int) -> Unit)?,
    private val onCancel: ((DialogInterface, Int) -> Unit)?
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AgreementHelper.setAcceptClickListener(dialog, onOk)
        AgreementHelper.setCancelClickListener(dialog, onCancel)
    }
}
