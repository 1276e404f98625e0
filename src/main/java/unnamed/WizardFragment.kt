package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the steps of the pen set-up wizard: each step reaches the wizard screen hosting it
 * through getWizardHost() (null under any other screen).
 */
abstract class WizardFragment : Fragment() {
    abstract fun getWizardHost(): WizardHost?

    /** The screen the step is shown in; null while the step is not attached. */
    fun getHostActivity(): FragmentActivity? = activity
}
