package unnamed

import android.view.View

/** Toolbar navigation click once back navigation is cleared: nothing happens. */
class NoOpNavigationListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
