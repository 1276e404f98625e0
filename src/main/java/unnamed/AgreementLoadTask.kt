package unnamed

import com.freestylelibre.app.es.R
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the agreement of the controller into its web view: downloads the latest version of the
 * document from the document service (AgreementDownloadTask, on the IO dispatcher), records that
 * version and opens the unpacked page at the controller's anchor. The page client then shows the
 * acceptance controls. Too little storage shows the storage-full dialog; any other failure the
 * network error dialog. Started by AgreementHelper.showAgreement in the agreement screen's scope.
 */
class AgreementLoadTask(
    private val controller: AcceptanceController,
    private val views: AcceptanceController,
    completion: Continuation<Unit>?
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val block: suspend () -> Unit = { load() }
        return block.startCoroutineUninterceptedOrReturn(continuation)
    }

    suspend fun load() {
        val activity = controller.activity ?: return
        val agreement = controller.agreement ?: return
        try {
            val location = withContext(Dispatchers.IO) {
                val task = AgreementDownloadTask(AgreementManager(activity), controller.appLocale ?: "", agreement)
                (task.call() as DownloadResult.Success).location
            }
            // The folder of the unpacked document is named after its version.
            val version = File(location).name.toInt()
            views.agreementVersion = version
            agreement.saveVersion(activity, version)
            Logger2.tag("AGREEMENTS").info("Loaded ${agreement.type} version $version")
            views.webView?.let { webView ->
                webView.settings.allowFileAccess = true
                val anchor = controller.anchor
                webView.loadUrl("file://$location/index.html" + if (anchor.isNullOrEmpty()) "" else "#$anchor")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: InsufficientStorageException) {
            Logger2.error(e, "Agreement download: storage full")
            views.progressDialog?.let { DialogUtils.dismissSafely(it, "AgreementLoadTask storage full") }
            views.storageFullDialog = AlertDialogs.createOkDialogFromResIds(
                activity, R.string.storageFullTitle, R.string.storageFullMessage, null
            ).buildAlertDialog()
        } catch (e: Exception) {
            Logger2.error(e, "Agreement download failed")
            views.progressDialog?.let { DialogUtils.dismissSafely(it, "AgreementLoadTask failed") }
            ErrorDialogHelper.showDefaultErrorDialog(activity, e, null)
        }
    }
}
