package unnamed

import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.ui.common.BaseActivity

/** Error handler of a pen scan started by a base screen: on the UI thread, the scan-failed dialog. */
class PenScanFailureCallback(private val activity: BaseActivity) : (PenScanResults) -> Unit {
    override fun invoke(results: PenScanResults) {
        Logger2.warn("[NFC] Pen scan failed: %s", results.error)
        activity.runOnUiThread { showScanFailed(activity) }
    }

    companion object {
        /** Closes the scan's progress dialog and shows the failure, kept as the screen's error dialog. */
        fun showScanFailed(activity: BaseActivity) {
            DialogUtils.dismissSafely(activity.progressDialog, "pen scan failed")
            activity.errorDialog = AlertDialogs.createDialogFromResIdsWithIcon(
                activity,
                R.string.novo_error_scanFailed_title,
                R.string.novo_error_scanFailed_message,
                R.drawable.ic_modal_caution,
                null
            ).buildAlertDialog()
        }
    }
}
