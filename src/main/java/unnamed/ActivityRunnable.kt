package unnamed

import com.torvodor.app.ui.common.BaseActivity

/**
 * Work a base screen runs on its UI thread; [action] picks it. 2: a new pen scan starts, so the
 * error dialog of an earlier scan is closed.
 */
class ActivityRunnable(private val action: Int, private val activity: BaseActivity) : Runnable {
    override fun run() {
        when (action) {
            2 -> DialogUtils.dismissSafely(activity.errorDialog, "new pen scan")
        }
    }
}
