package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.torvodor.app.ui.account.AccountLoginActivity

/** Marks the login screen's e-mail address valid or not as it is typed. */
class EmailWatcher(private val activity: AccountLoginActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.isEmailValid = s?.toString()?.trim().isValidEmail()
    }
}
