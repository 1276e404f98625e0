package unnamed

import android.app.Activity
import android.content.DialogInterface

/** OK of the "no network" dialog of a screen that cannot work offline: closes the screen. */
class NoNetworkDialogListener(private val activity: Activity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
