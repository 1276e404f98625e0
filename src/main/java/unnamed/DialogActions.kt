package unnamed

import android.content.DialogInterface

/** Plain dialog button actions: each one only closes the dialog (as DialogUtils.DialogButton does). */
object DialogActions {
    object Dismiss : (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) = DialogUtils.DialogButton(dialog, which)
    }

    object Default : (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) = DialogUtils.DialogButton(dialog, which)
    }
}
