package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's web client: shows the progress dialog (request) while a page loads and dismisses it when
 * it has loaded; takes the page title, or the alternate title given (url), for the screen; shows the
 * error dialog when the main page fails. assetLoader, when set, serves local files to the page.
 */
open class WebViewClientBase @JvmOverloads constructor(
    open val activity: Activity?,
    open val request: GenericDialog?,
    open val url: String?,
    open val webView: WebView? = null,
    private val onPageStartedCallback: ((Boolean, Boolean) -> Unit)? = null,
    private val errorDialog: GenericDialog? = null,
) : WebViewClient() {

    /** Serves local content: (path) -> response, or null to load from the network. */
    var assetLoader: ((String) -> WebResourceResponse?)? = null

    /** The title shown for the page: the page's own title once loaded, else the alternate title. */
    var pageTitle: String? = null

    private var firstLoad = true

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (url == null) {
            // Nothing to show: the screen decides what follows
            onPageStartedCallback?.invoke(firstLoad, true)
        } else {
            // One loading dialog a page load, whether the app or the web view starts it
            if (request?.alertDialog?.isShowing != true) request?.buildAlertDialog()
            // The app's own call asks the web view for the page; the web view's start is already loading it
            if (view != null && view.url != url) view.loadUrl(url)
        }
        firstLoad = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        request?.dismiss()
        pageTitle = this.url ?: view?.title
        if (!pageTitle.isNullOrEmpty()) activity?.title = pageTitle
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val path = request?.url?.path
        return if (path != null) assetLoader?.invoke(path) else null
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame != false) {
            Logger2.warn("Web page failed: %s", error?.description)
            this.request?.dismiss()
            errorDialog?.buildAlertDialog()
        }
    }
}
