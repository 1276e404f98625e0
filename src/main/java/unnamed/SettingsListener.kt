package unnamed

import android.app.AlertDialog
import android.content.DialogInterface

/**
 * Show listener of a "go to settings" dialog: the Settings button runs the given action (it opens
 * the settings screen), Cancel only closes the dialog.
 */
class SettingsListener(private val settingsAction: ((DialogInterface, Int) -> Unit)?) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AgreementHelper.setAcceptClickListener(dialog, settingsAction)
        AgreementHelper.setCancelClickListener(dialog, null)
    }
}
