/*
 * Handles the page-finished event for an agreement page shown in a WebView. It first scrolls to
 * the address's anchor if there is one. It then launches a coroutine on the supplied scope that
 * polls the web view until its progress reaches 100 and dismisses the request's progress dialog.
 * Finally it either passes a caught error to NetworkErrorHandler or picks which consent widgets to
 * show, based on accepted. The activity, request and url go to WebViewClientBase, and the widgets
 * are used only here.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import com.torvodor.app.ui.common.BaseActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.Logger2 as Logger
import java.net.MalformedURLException
import java.net.URL

class WebViewAgreementClient(
    override val activity: BaseActivity?,
    override val request: GenericDialog?,
    override val url: String?,
    override val webView: WebView?,
    private val accepted: Boolean,
    private val checkBox: CheckBox?,
    private val textView: TextView?,
    private val radioGroup: RadioGroup?,
    private val coroutineScope: CoroutineScope,
) : WebViewClientBase(activity, request, url) {
    override fun onPageFinished(view: WebView?, u: String?) {
        super.onPageFinished(view, u)
        // URL throws MalformedURLException for a null or unparsable address; in that case no
        // scrolling is done.
        val uri = try { URL(u) } catch (e: MalformedURLException) { null }
        // Only a non-empty fragment triggers scrolling: an address ending in #terms gives ref
        // "terms", while a null URL, no fragment or a bare # gives false.
        val hasRef = uri?.ref?.isNotEmpty() ?: false
        if (hasRef) {
            // Set position through javascript; the anchor is passed as a quoted string literal
            view?.loadUrl("javascript:window.scrollwebview.scrollTo(0, document.getElementById(${JSONObject.quote(uri?.ref)}).offsetTop);")
        }

        // Runs on the supplied scope, so cancelling that scope stops the wait and skips every
        // later dialog and view update.
        coroutineScope.launch {
            val tag = "performNetworkRequest"
            val currentActivity: Activity? = activity
            val progressDialog = request?.alertDialog
            Logger.tag(tag).log("----------")
            Logger.tag(tag).log("About to perform a network request")
            Logger.tag(tag).log("\t\tLocation: ${currentActivity?.localClassName}")
            Logger.tag(tag).log("\t\tName: WVCAgreements onPageFinished()")
            var error: Throwable? = null
            val result: Any? = try {
                withContext(Dispatchers.IO) {
                    // The progress is read on the main thread, where WebView calls must be made;
                    // delay suspends the coroutine between checks instead of blocking that thread.
                    withContext(Dispatchers.Main) {
                        // Wait until the web view reports the page as fully loaded
                        var progress: Int = webView?.progress ?: 0
                        // Checks every 100 ms; a null webView reads as 0, so the wait then lasts
                        // until the coroutine is cancelled.
                        while (progress < 100) {
                            delay(100)
                            progress = webView?.progress ?: 0
                        }
                        progress
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine ends as cancelled; any other error is
                // kept for NetworkErrorHandler and yields a null result.
                if (e is CancellationException) throw e
                error = e
                null
            }
            Logger.tag(tag).log("Network request result: $result")
            if (progressDialog != null) {
                // The dialog is dismissed whatever the outcome, before either branch below runs.
                DialogUtils.dismissSafely(progressDialog, "CoroutineUtils.performNetworkRequest()")
            }
            Logger.tag(tag).log("Dismissed the progress dialog")
            val resultAsBoolean = result as? Boolean ?: false
            Logger.tag(tag).log("The result as a boolean: $resultAsBoolean")
            // result is null only when an error was caught; after a completed wait it holds the
            // Int 100, so resultAsBoolean is false but the success branch still runs.
            if (result == null && !resultAsBoolean) {
                Logger.tag(tag).log("Request was NOT successful; invoking onFailure() or handling error")
                NetworkErrorHandler.handle(currentActivity, error, null)
            } else {
                Logger.tag(tag).log("Request was successful; invoking onSuccess()")
                // When accepted, the checkbox is hidden and the radio group shown; otherwise only
                // the checkbox is shown. The text view is hidden in both cases.
                if (accepted) {
                    checkBox?.visibility = View.GONE
                    textView?.visibility = View.GONE
                    radioGroup?.visibility = View.VISIBLE
                } else {
                    checkBox?.visibility = View.VISIBLE
                    textView?.visibility = View.GONE
                    radioGroup?.visibility = View.GONE
                }
            }
            Logger.tag(tag).log("Done with performNetworkRequest()")
            Logger.tag(tag).log("----------")
        }

    }
}
