package unnamed

import androidx.fragment.app.Fragment
import com.torvodor.app.ui.common.BaseActivity

/**
 * Base of the pen screens shown inside the pen list screen: they reach that screen through
 * insulinPenHost() (null under any other screen).
 */
abstract class BaseInsulinPenFragment : Fragment() {
    abstract fun insulinPenHost(): InsulinPenHost?

    /** Under a screen that is not the pen list, the screen's toolbar gets a back arrow. */
    fun updateNavigationState() {
        if (insulinPenHost() == null) (activity as? BaseActivity)?.enableBackNavigation()
    }
}
