package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.common.BaseActivity

/**
 * Result handler of a pen scan started by a base screen; [kind] picks it. 1: on the UI thread, a
 * successful read opens the pen results sheet, a failed one shows the scan-failed dialog.
 */
class PenScanCallback(private val kind: Int, private val activity: BaseActivity) : (PenScanResults?) -> Unit {
    override fun invoke(results: PenScanResults?) {
        when (kind) {
            1 -> activity.runOnUiThread {
                Logger2.info("[NFC] Pen scan finished; success=%s", results?.success)
                if (results != null && results.success) {
                    activity.showPenScanResults(results)
                } else {
                    PenScanFailureCallback.showScanFailed(activity)
                }
            }
        }
    }
}
