package unnamed

import android.app.AlertDialog
import android.content.DialogInterface

/** Show listener of an OK dialog: OK runs the callback (if any) and closes the dialog. */
class OkButtonListener(private val onOk: ((DialogInterface, Int) -> Unit)?) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AgreementHelper.setAcceptClickListener(dialog, onOk)
    }
}
