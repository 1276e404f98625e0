package unnamed

import android.content.DialogInterface

/** A cancel button that only closes its dialog (as DialogUtils.DialogButton does). */
object DismissDialogAction : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) = DialogUtils.DialogButton(dialog, which)
}
