package unnamed

import android.app.AlertDialog
import com.torvodor.app.ui.account.AccountProfileUpdateActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the account's profile for the profile screen, then builds the form for an adult or a
 * minor and fills it. The progress dialog is dismissed on every outcome; a failure shows the
 * error dialog, whose button closes the screen.
 */
class AccountDataRequest(
    private val activity: AccountProfileUpdateActivity,
    private val progressDialog: AlertDialog?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = runCatching {
            withContext(Dispatchers.IO) {
                activity.networkService?.getProfile()?.blockingGet()
            }
        }
        DialogUtils.dismissSafely(progressDialog, "AccountDataRequest")
        result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        val profile = result.getOrNull()
        if (profile == null) {
            ErrorDialogHelper.showDefaultErrorDialog(activity, result.exceptionOrNull(), NoNetworkDialogListener(activity))
            return
        }
        activity.accountData = profile
        activity.isMinor = activity.isUnderAge(profile.dateOfBirth)
        activity.setupLayout(0, 0)
        activity.firstNameField?.setText(profile.firstName)
        activity.lastNameField?.setText(profile.lastName)
        activity.parentFirstNameField?.setText(profile.parentFirstName)
        activity.parentLastNameField?.setText(profile.parentLastName)
        activity.emailField?.setText(profile.email)
        activity.countryField?.setText(profile.country)
        activity.setDateOfBirth(profile.dateOfBirth)
    }
}
