package unnamed

import android.content.DialogInterface

/** OK of the "no network" notice of the password reset: it only closes the notice. */
object NetworkErrorOkAction : (DialogInterface, Int) -> Unit {
    /** This action, under the name the password reset hands it on by. */
    val INSTANCE: NetworkErrorOkAction get() = this

    override fun invoke(dialog: DialogInterface, which: Int) = DialogUtils.DialogButton(dialog, which)
}
