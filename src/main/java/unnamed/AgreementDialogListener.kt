package unnamed

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioGroup
import com.freestylelibre.app.es.R

/**
 * Show listener of the dialog that asks to tick an agreement's checkbox (or, for HIPAA, pick an
 * option): its accept button starts disabled and is enabled once the box is ticked or an option
 * picked; accept then runs [onAccept], cancel closes the dialog.
 */
class AgreementDialogListener(private val onAccept: (DialogInterface, Int) -> Unit) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        val accept = dialog.findViewById<Button>(R.id.ll_alertDialog_accept)
        val enable = { enabled: Boolean ->
            accept?.isEnabled = enabled
            accept?.setTextColor(dialog.context.getColor(if (enabled) R.color.b3_dialog_button_text else R.color.bg_grey_button_disabled))
        }
        dialog.findViewById<CheckBox>(R.id.checkBox)?.setOnCheckedChangeListener { _, checked -> enable(checked) }
        dialog.findViewById<RadioGroup>(R.id.radioGroupHipaa)?.setOnCheckedChangeListener { _, checkedId -> enable(checkedId != -1) }
        AgreementHelper.setAcceptClickListener(dialog, onAccept)
        AgreementHelper.setCancelClickListener(dialog, null)
    }
}
