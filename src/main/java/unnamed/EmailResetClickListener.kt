package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.freestylelibre.app.es.R
import com.torvodor.app.network.NetworkService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ResetCallbackHolder as CIData

/**
 * Logic to handle the reset password dialog
 */
class EmailResetClickListener(
    private val emailDialogView: View,
    private val emailHolder: MutableValue<String?>?,
    private val networkAvailable: CIData<Boolean>?,
    private val activity: Activity?,
    private val scope: CoroutineScope?,
    private val networkService: NetworkService
) : (DialogInterface, Int) -> Unit {

    /**
     * Puts the email form text into the holder and checks that it is a valid email address.
     * If valid and the network is available it sends the reset request.
     * If valid but the network is known to be unavailable it cancels the dialog and shows a message.
     *
     * @param dialog The dialog.
     * @param which The clicked button.
     */
    override fun invoke(dialog: DialogInterface, which: Int) {
        val emailField = AlertDialogs.findEmailField(emailDialogView)
        val emailText = emailField?.text
        // A missing field or null text gives a null email, which is still stored and validated.
        val inputtedEmail = if (emailField != null && emailText != null) {
            emailText.toString().trim()
        } else null

        // This is stored before validation, so invalid input is kept in the holder too.
        emailHolder?.set(inputtedEmail)

        // The previous error is cleared first, so a corrected address loses the old message.
        emailDialogView.findViewById<EditText>(R.id.ll_alertDialog_email)?.error = null

        val isEmailValid = inputtedEmail.isValidEmail()

        if (!isEmailValid) {
            emailDialogView.findViewById<EditText>(R.id.ll_alertDialog_email)?.error =
                activity?.getString(R.string.invalidEmailAddressErrorMessage)
        }

        if (isEmailValid) {
            // Only an explicit false counts as offline; a null status or holder goes on to send
            // the request.
            if (networkAvailable?.get() == false) {
                // Cancel is done by clicking the dialog's own cancel button, so its listener runs.
                val cancelClicked = emailDialogView.findViewById<Button>(R.id.ll_alertDialog_cancel)?.callOnClick()
                Logger2.info("cancel listener called? $cancelClicked; network unreachable")

                AlertDialogs.messageDialog(activity, 0, R.string.networkNotConnectedSetup, NetworkErrorOkAction.INSTANCE).show()
            } else {
                val progressDialog = AlertDialogs.progressDialog(activity, R.string.sendingResetRequest, 24).show()

                scope?.launch {
                    sendResetRequest(activity, networkService, inputtedEmail, emailDialogView, progressDialog)
                }
            }
        }
    }
}
