package unnamed

import android.view.View

/** Told about each view handed to it, then once when all were. */
interface ViewCallback {
    fun onView(view: View)

    fun onDone()
}
