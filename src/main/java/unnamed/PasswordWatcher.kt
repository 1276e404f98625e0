package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.torvodor.app.ui.account.AccountLoginActivity

/**
 * Marks the login screen's password valid or not as it is typed: valid is what the account
 * service's password rules accept (checkPasswordStrength 1), the same check the login runs.
 */
class PasswordWatcher(private val activity: AccountLoginActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val password = s?.toString()?.trim() ?: ""
        activity.isPasswordValid = activity.networkService?.checkPasswordStrength(password) == 1
    }
}
