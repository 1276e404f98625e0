package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.freestylelibre.app.es.R
import com.torvodor.app.network.NetworkService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the password reset request for [email] to the account service. Then the progress dialog
 * closes; when the service sent the reset mail, the reset dialog closes (through its cancel
 * button) and a confirmation shows; when it refused the address, the email field shows the error;
 * a failed request shows the network error dialog.
 */
suspend fun sendResetRequest(
    activity: Activity?,
    networkService: NetworkService,
    email: String?,
    emailDialogView: View,
    progressDialog: AlertDialog?
) {
    val result = runCatching {
        withContext(Dispatchers.IO) { networkService.resetPassword(email ?: "").blockingGet() }
    }
    DialogUtils.dismissSafely(progressDialog, "password reset request finished")
    result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
    result.onSuccess { sent ->
        Logger2.info("Password reset request answered: %s", sent)
        if (sent == true) {
            emailDialogView.findViewById<Button>(R.id.ll_alertDialog_cancel)?.callOnClick()
            AlertDialogs.createDialogFromResIdsWithIcon(activity, 0, R.string.b3_password_reset_sent, 0, DialogUtils.DialogButton)
                .buildAlertDialog()
        } else {
            emailDialogView.findViewById<EditText>(R.id.ll_alertDialog_email)?.error =
                activity?.getString(R.string.invalidEmailAddressErrorMessage)
        }
    }.onFailure { error ->
        ErrorDialogHelper.showDefaultErrorDialog(activity, error, null)
    }
}
