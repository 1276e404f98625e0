package testsupport

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * A web view that finishes loading its pages as a device's does: the page callbacks run (posted to
 * the main looper) and the progress reads 100 once a page was loaded. Use with
 * `@Config(shadows = [LoadingWebViewShadow::class])`.
 */
@Implements(WebView::class)
class LoadingWebViewShadow : ShadowWebView() {
    private var loaded = false

    @Implementation
    override fun loadUrl(url: String) {
        if (!url.startsWith("javascript:")) {
            performSuccessfulPageLoadClientCallbacks()
            loaded = true
        } else {
            performNoPageLoadClientCallbacks()
        }
        super.loadUrl(url)
    }

    @Implementation
    protected fun getProgress(): Int = if (loaded) 100 else 0
}
