package unnamed

import android.app.Activity
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * A frame layout that a screen puts around its own content (a navigation drawer, for one): when a
 * base screen has one, setContentView shows [layoutRes] and puts the screen's layout into the view
 * [containerId] of it.
 */
class ContentViewWrapper(
    private val activity: Activity,
    @LayoutRes private val layoutRes: Int,
    @IdRes private val containerId: Int
) {
    fun layoutRes(): Int = layoutRes

    /** The container of the screen's content inside the frame layout (shown by then). */
    fun get(): ViewGroup = activity.findViewById(containerId)
}
