package unnamed

import android.app.Activity
import android.content.Intent
import android.view.View
import com.torvodor.app.ui.account.ParentPasswordActivity

/**
 * Click listener of the account screens' buttons; kind 2 is the parent's password screen's submit
 * button, which hands the typed password back to the screen that asked for it.
 */
class AccountClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            2 -> {
                val activity = target as ParentPasswordActivity
                val password = activity.passwordField?.text?.toString() ?: ""
                activity.setResult(Activity.RESULT_OK, Intent().putExtra(ParentPasswordActivity.EXTRA_PASSWORD, password))
                activity.finish()
            }
            else -> Logger2.warn("Unknown click kind %d", kind)
        }
    }
}
