package unnamed

import android.content.DialogInterface

/** A dialog button with nothing to do but close the dialog (as DialogUtils.DialogButton does). */
object NoOpDialogAction : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) = DialogUtils.DialogButton(dialog, which)
}
