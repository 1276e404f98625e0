package unnamed

import android.app.AlertDialog
import android.view.View
import android.widget.Button

/** The cancel button of a dialog: runs the action, then closes the dialog when dismiss is set. */
class CancelClickListener(
    private val action: (() -> Unit)?,
    private val dialog: AlertDialog,
    private val dismiss: Boolean,
    private val button: Button
) : View.OnClickListener {
    override fun onClick(view: View?) {
        action?.invoke()
        if (dismiss) {
            dialog.dismiss()
        }
    }
}

/** The accept button of a dialog: runs the action, then closes the dialog. */
class AcceptClickListener(
    private val action: (() -> Unit)?,
    private val dialog: AlertDialog,
    private val button: Button
) : View.OnClickListener {
    override fun onClick(view: View?) {
        action?.invoke()
        dialog.dismiss()
    }
}
