package unnamed

import android.app.Activity

/** Dialogs the agreement screens open. */
object DialogFactory {
    /** The indeterminate "loading" dialog with the message; defaults is the builder's default mask. */
    @JvmStatic
    fun loadingDialog(activity: Activity?, messageId: Int, defaults: Int): GenericDialog =
        AlertDialogs.createProgressDialog(activity, messageId)
}
