package unnamed

import android.content.DialogInterface
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.account.AccountLoginActivity

/**
 * The change-user dialog's confirm button: the login is sent again as a user change, which wipes
 * the previous user's data on this phone.
 */
class ChangeUserAction(private val activity: AccountLoginActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        activity.logDiagnostic(null, "change user confirmed")
        dialog.dismiss()
        activity.userChanged = true
        activity.performLogin(R.string.networkNotConnectedSetup, false, true, true)
    }
}
