package unnamed

import android.content.Intent
import com.torvodor.app.ui.account.RegistrationActivity
import com.torvodor.app.ui.setup.NameAndBirthDateActivity
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/** Kind 6: when the date-of-birth request ends, either way, its progress dialog closes. */
class SubmitCallback(private val kind: Int, private val activity: NameAndBirthDateActivity) : Action {
    override fun run() {
        DialogUtils.dismissSafely(activity.progressDialog3, "SubmitCallback")
    }
}

/**
 * Kind 2: the date of birth was accepted; registration opens with the name, date of birth,
 * country and whether the user is a minor.
 */
class SubmitResultConsumer(private val kind: Int, private val activity: NameAndBirthDateActivity) : Consumer<Boolean> {
    override fun accept(isMinor: Boolean) {
        Logger2.info("Date of birth accepted; minor=%s", isMinor)
        val intent = Intent(activity, RegistrationActivity::class.java)
            .putExtra("isMinor", isMinor)
            .putExtra("countryCode", activity.countryCode)
            .putExtra("firstName", activity.firstNameField.text.toString().trim())
            .putExtra("lastName", activity.lastNameField.text.toString().trim())
            .putExtra("dateOfBirth", activity.birthDate)
        ActivitySource.withSource(intent, activity.launchSource)
        activity.startActivity(intent)
    }
}

/** Kind 2: the date-of-birth request failed; the error is shown. */
class SubmitErrorConsumer(private val kind: Int, private val activity: NameAndBirthDateActivity) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger2.error(error, "Date of birth check failed")
        ErrorDialogHelper.showDefaultErrorDialog(activity, error, null)
    }
}
