package unnamed

import android.view.View
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.account.AccountLoginActivity

/**
 * Click listener of the login screen's buttons; kind 1 is the submit button, which signs in with
 * the typed e-mail address and password (no forced device change, no user change).
 */
class ClickCallback(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            1 -> {
                val activity = target as AccountLoginActivity
                activity.logDiagnostic(null, "submit clicked")
                activity.performLogin(R.string.networkNotConnectedSetup, false, false, true)
            }
            else -> Logger2.warn("Unknown click kind %d", kind)
        }
    }
}
