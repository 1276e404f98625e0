/*
 * Shows the logbook note balloon, anchored to the given reference view.
 */
package unnamed

import android.view.View
import com.torvodor.app.ui.logbook.LogbookDetailActivity

class NoteBalloonRevealAction(private val activity: LogbookDetailActivity, private val anchorView: BalloonReferenceView) {
    fun reveal() {
        // If the activity has no balloon frame, nothing happens.
        activity.noteBalloonFrame?.apply {
            setReferenceView(anchorView)
            visibility = View.VISIBLE
            bringToFront()
            // forceLayout marks the frame for re-layout, so its new anchor and visibility are
            // applied on the next layout pass.
            forceLayout()
        }
    }
}
