package unnamed

import androidx.fragment.app.FragmentManager
import com.torvodor.app.ui.settings.AgreementView

/** Closes the agreement screen opened from the help menu once its agreement left the back stack. */
class BackStackListener(private val activity: AgreementView) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        if (activity.supportFragmentManager.backStackEntryCount == 0) {
            activity.finish()
        }
    }
}
