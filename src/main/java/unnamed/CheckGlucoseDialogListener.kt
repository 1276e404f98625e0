package unnamed

import android.content.DialogInterface

/** OK of the "check your blood glucose" dialog of a scan result: it only closes the dialog. */
class CheckGlucoseDialogListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) = DialogUtils.DialogButton(dialog, which)
}
