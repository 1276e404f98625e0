/*
 * Builds an ActivityPresenter for an Activity; the companion runs ClassRefs initialization on
 * first load and holds a replaceable shared ViewDispatcher.
 */
package unnamed

import android.app.Activity

interface ActivityPresenterProvider {
    companion object {
        init {
            ClassRefs.of(ActivityPresenterProvider::class.java).initialize()
        }
        var dispatcher: ViewDispatcher = ViewDispatcher.DEFAULT
    }

    fun createPresenter(activity: Activity): ActivityPresenter
}
