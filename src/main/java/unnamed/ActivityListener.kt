/*
 * Takes ActivityMonitor listeners and receives activity start and stop calls; results arrive
 * through ResultCallback.
 */
package unnamed

import android.app.Activity

internal interface ActivityListener {
    fun addListener(listener: ActivityMonitor.Listener)
    fun onStart(activity: Activity)
    fun onStop(activity: Activity)

    fun interface ResultCallback {
        fun onResult(activity: Activity, result: ActivityEvent)
    }
}
