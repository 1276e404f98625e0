package unnamed

import android.app.AlertDialog
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Dismiss listener of the password reset dialog: the keyboard opened for its email field is hidden. */
class PasswordResetDismissListener(
    private val inputMethod: InputMethodManager?,
    private val view: View
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        inputMethod?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
