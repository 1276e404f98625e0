package unnamed

import android.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.ui.common.BaseActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine a base screen launches after a pen was read: it syncs the doses and builds the
 * sheet's contents (penScanCoroutine), closes the "syncing" dialog and opens the pen results sheet.
 */
class PenResultsSheetCoroutine(
    private val fragmentManager: FragmentManager,
    private val activity: BaseActivity,
    private val results: PenScanResults,
    private val progressDialog: AlertDialog?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val args = scope.penScanCoroutine(activity, results)
        DialogUtils.dismissSafely(progressDialog, "pen results ready")
        Logger2.info("Showing pen results sheet for %s", results.penData.serialNumber)
        IPBottomSheetDialogFragment(args).show(fragmentManager, "IPBottomSheetDialogFragment")
    }
}
