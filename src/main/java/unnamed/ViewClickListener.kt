package unnamed

import android.view.View
import com.torvodor.app.ui.apptour.AppTourActivity
import com.torvodor.app.ui.setup.CountrySelectionActivity

/**
 * A click listener whose [kind] picks what [target] is and what a click does. 1: target is a
 * callback that gets the clicked view. 5: target is the app tour; "get started" opens the country
 * selection, the first step of setting up the app.
 */
class ViewClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (View) -> Unit).invoke(view)
            }
            5 -> {
                val activity = target as AppTourActivity
                val intent = CountrySelectionActivity.createIntent(activity, ActivitySource.APP_TOUR_ACTIVITY)
                CoroutineLauncher.startActivityForResult(intent, activity, 1)
            }
        }
    }
}
