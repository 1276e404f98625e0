package unnamed

import android.content.Context
import android.webkit.WebView

/** Loads the app's web pages into a web view (AppUtils.loadInternalUrl, under the web screen's name). */
object WebContentLoader {
    @JvmStatic
    fun loadUrl(url: String?, baseUrl: String?, webView: WebView?, context: Context?) =
        AppUtils.loadInternalUrl(url, baseUrl, webView, context)
}
