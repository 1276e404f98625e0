package com.torvodor.app.ui.setup

import com.torvodor.app.ui.apptour.AppTourActivity
import unnamed.CoroutineLauncher
import unnamed.nextClickedCoroutine

/** Where the country screen leads: on to the agreements (next), or back to the app tour. */
object StateUtilActivity {
    @JvmStatic
    fun navigate(activity: CountrySelectionActivity, next: Boolean) {
        if (next) {
            nextClickedCoroutine(activity, activity)
        } else {
            CoroutineLauncher.startActivity(AppTourActivity.createIntent(activity, false), activity)
        }
    }
}
