package unnamed

import android.view.View
import com.torvodor.app.ui.common.BaseActivity

/** Toolbar navigation click of a base screen; [action] picks it. 3: back arrow, goes back. */
class NavigationClickListener(private val action: Int, private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            3 -> activity.onBackPressed()
        }
    }
}
