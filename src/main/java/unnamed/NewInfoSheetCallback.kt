package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torvodor.app.core.App

/**
 * Follows the new-info sheet: once the user expanded it, the new info counts as seen (the info
 * button may clear it) and the close button shows.
 */
class NewInfoSheetCallback(private val manager: BottomSheetManager) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            App.pendingRestart = true
            manager.newInfoClose?.visibility = View.VISIBLE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
