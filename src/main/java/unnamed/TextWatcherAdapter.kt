package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.torvodor.app.ui.account.AccountActivity

/** Reports the text of one form field of an account screen to the screen after each change. */
class TextWatcherAdapter(
    private val activity: AccountActivity,
    private val field: AccountActivity.Field
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.onFieldChanged(field, s?.toString() ?: "")
    }
}
