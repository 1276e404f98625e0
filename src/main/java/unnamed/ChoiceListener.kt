package unnamed

import android.app.AlertDialog
import android.content.DialogInterface

/** Show listener of a two-choice dialog (red accept button): each choice runs its callback, then closes it. */
class ChoiceListener(
    private val onOk: ((DialogInterface, Int) -> Unit)?,
    private val onCancel: ((DialogInterface, Int) -> Unit)?
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AgreementHelper.setAcceptClickListener(dialog, onOk)
        AgreementHelper.setCancelClickListener(dialog, onCancel)
    }
}
