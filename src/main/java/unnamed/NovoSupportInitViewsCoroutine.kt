/*
 * Sets up the Novo pen support web view. It builds the progress and error dialogs, attaches a web
 * view client that navigates up when a page starts, then looks up the pen and starts the client
 * with the support URL.
 */
package unnamed

import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.insulinpens.penlist.settings.IPContactNovoPenSupportFragment

class NovoSupportInitViewsCoroutine(private val fragment: IPContactNovoPenSupportFragment) {
    suspend operator fun invoke() {
        AppLogger.log("initViews")
        fragment.webView = fragment.binding.webView

        // We need this progressDialog instance to build the web view client
        val progress = AlertDialogs.createProgressDialog(fragment.requireActivity(), R.string.loading)

        // The error dialog is stored on the fragment before the client is built, because the
        // client receives the same instance.
        fragment.errorDialog = AlertDialogs.createErrorDialog(
            fragment.requireActivity(),
            0,
            R.string.networkingErrorMessage,
            DialogButtons.Type.OK
        )

        val client = WebViewClientBase(
            fragment.requireActivity(), progress, webView = fragment.webView,
            onPageStartedCallback = NovoSupportPageStartedCallback(fragment),
            errorDialog = fragment.errorDialog
        )
        // If the fragment has no web view, the client is built but not attached.
        fragment.webView?.webViewClient = client

        // A missing repository, or no pen for the serial, gives null here.
        val penSerialNumber =
            App.repository?.let { FetchPenBySerialCoroutine(it, fragment.args.penSerialNumber)() }
                ?.serialNumber
        // The configured support URL is passed only when a pen serial was found; otherwise
        // onPageStarted gets a null URL. The serial itself is not added to the URL.
        client.onPageStarted(
            fragment.webView, penSerialNumber?.let {
                AppLogger.log("Creating Webview URL")
                App.configuration.getString(ConfigKey.NovoCustomerSupportURL)
            }, null
        )
    }
}
