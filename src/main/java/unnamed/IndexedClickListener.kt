package unnamed

import android.view.View
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity

/**
 * Click actions of the pen screens; [kind] picks one. 9: the navigation icon of the pen list
 * screen (no back arrow shown): it leaves the screen as back does, for the home screen.
 */
class IndexedClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            9 -> (target as InsulinPenListActivity).onBackPressed()
        }
    }
}
