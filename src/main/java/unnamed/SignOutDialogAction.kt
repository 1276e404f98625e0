package unnamed

import android.app.AlertDialog

/**
 * Show listener of the "sign out?" dialog shown when a user with an account declines an updated
 * agreement: Sign out runs the sign-out, Cancel only closes the dialog.
 */
class SignOutDialogAction(private val handler: SignOutDialogHandler) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AgreementHelper.setAcceptClickListener(dialog) { _, _ -> handler.signOut() }
        AgreementHelper.setCancelClickListener(dialog, null)
    }
}
