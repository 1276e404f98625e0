/*
 * Configures a WebView client for the connected-apps screen. It builds one header map at
 * construction and sends those headers only when a navigation stays on the same scheme, host and
 * port as the current page; other URLs load without them. When a page finishes, it sets the
 * activity title. On a TLS error it cancels the load and, guarded by a caller-supplied flag, shows
 * one dialog that closes the activity.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.freestylelibre.app.es.R

class ConnectedAppsWebClient(
    override val activity: Activity?,
    options: WebClientOptions?,
    private val sslErrorShown: MutableFlag<Boolean>
) : WebViewClientBase(activity, null, activity?.getString(R.string.menuConnectedApps)) {

    /**
     * Filled once in init and never changed afterwards; used only for same-origin loads.
     */
    private var headers: MutableMap<String,String>? = null

    init {
        headers = mutableMapOf<String,String>().apply {
            put("x-newyu-token", activity?.let { TokenProvider.getUserTokenOrDefault(it, true) } ?: "")
            put("Abbott-ADC-App-Platform", DialogResources.platformHeader(activity))
            // The Accept-Language header is added only when an activity is present.
            activity?.getString(R.string.acceptLanguageHeader)?.also { put("Accept-Language", it) }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        activity?.title = pageTitle
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Logger2.error("SSL Error: %d", error?.primaryError)
        handler?.cancel()

        // The flag comes from the caller, so every client sharing it shows the dialog at most
        // once. It is set before the dialog is built.
        if (!sslErrorShown.value) {
            sslErrorShown.value = true
            AlertDialogs.createOkDialog(
                activity,
                message = activity?.getString(R.string.defaultNetworkErrorMessage)
            ) { _, _ -> activity?.finish() }.buildAlertDialog()
        }
    }

    /**
     * Always returns true, so the WebView never loads the request by itself; the navigation
     * happens only through the loadUrl calls below.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
    
        request
            ?.url
            ?.toString()
            ?.also { url ->
                if (isSameOrigin(view?.url, url)) {
                    headers?.let { view?.loadUrl(url, it) }
                } else {
                    view?.loadUrl(url)
                }
            }

        return true
    }

    private fun isSameOrigin(currentUrl: String?, targetUrl: String): Boolean {
        // With no current URL, such as before the first load, the target counts as foreign and
        // gets no headers.
        if (currentUrl == null) return false
        val current = Uri.parse(currentUrl)
        val target = Uri.parse(targetUrl)
        val host = target.host ?: return false
        return host.equals(current.host, ignoreCase = true) &&
            target.scheme.equals(current.scheme, ignoreCase = true) &&
            target.port == current.port
    }

}
