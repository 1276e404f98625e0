package unnamed

import android.view.View
import com.freestylelibre.app.es.R

/**
 * A delayed step posted by a screen, picked by kind. Kind 5: the regular agreement screen shows
 * its selectors (the acceptance checkbox) once the document had time to appear.
 */
class DispatchRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            5 -> (target as AgreementRegularFragment).view?.findViewById<View>(R.id.agreement_selectors)?.visibility = View.VISIBLE
        }
    }
}
