/*
 * Reveals the logbook note balloon on the main dispatcher.
 */
package unnamed

import com.torvodor.app.ui.logbook.LogbookDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowBalloonCoroutine(private val activity: LogbookDetailActivity, private val anchorView: BalloonReferenceView) {
    suspend operator fun invoke() {
        // The reveal changes view visibility and layout, so it runs on the main dispatcher
        // whatever context the caller uses.
        withContext(Dispatchers.Main) {
            NoteBalloonRevealAction(activity, anchorView).reveal()
        }
    }
}
