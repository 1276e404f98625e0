/*
 * Both methods pass the activity, error and button listener unchanged to
 * ErrorDialogHelper.showDefaultErrorDialog, so either name shows the same dialog.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface

/** Shows the error dialog for a failed network request (see ErrorDialogHelper.showDefaultErrorDialog). */
object NetworkErrorHandler {
    /**
     * JvmStatic lets Java code call this on the class itself, without INSTANCE.
     */
    @JvmStatic
    fun handle(activity: Activity?, error: Throwable?, listener: ((DialogInterface, Int) -> Unit)?) {
        ErrorDialogHelper.showDefaultErrorDialog(activity, error, listener)
    }

    @JvmStatic
    fun handleError(activity: Activity?, error: Throwable?, listener: ((DialogInterface, Int) -> Unit)?) {
        ErrorDialogHelper.showDefaultErrorDialog(activity, error, listener)
    }
}
