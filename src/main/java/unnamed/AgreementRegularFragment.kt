/*
 * Shows an agreement page in a WebView with regular accept and decline buttons, which the getter
 * overrides hand to AgreementFragment. bindViews finds the views and enables JavaScript so the
 * page can call scrollTo; bindAgreement then hides the checkbox controls and adjusts the layout by
 * agreement type.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView

import com.freestylelibre.app.es.R

class AgreementRegularFragment : AgreementFragment() {

    override fun getLayoutResId() = R.layout.agreement_accept_regular

    private var regularAcceptButton: Button? = null
    private var regularDeclineButton: Button? = null
    private var webView: WebView? = null
    private var selectorsLayout: LinearLayout? = null

    override fun getAgreementWebView(): WebView? =
        webView

    override fun getAcceptButton(): Button? =
        regularAcceptButton

    override fun getDeclineButton(): Button? =
        regularDeclineButton

    @SuppressLint("SetJavaScriptEnabled")
    override fun bindViews() {
        super.bindViews()
        // Each lookup gives null while the fragment has no view, and later uses go through safe
        // calls.
        regularAcceptButton = view?.findViewById(R.id.acceptRegular)
        regularDeclineButton = view?.findViewById(R.id.declineRegular)
        webView = view?.findViewById(R.id.contentRegular)
        selectorsLayout = view?.findViewById(R.id.agreement_selectors)
        webView?.let {
            val settings: WebSettings = webView!!.settings
            settings.javaScriptEnabled = true
            // Page scripts reach the bridge under the name scrollwebview.
            it.addJavascriptInterface(ScrollWebInterface(), "scrollwebview")
        }
    }

    override fun bindAgreement() {
        checkBox?.visibility = View.GONE
        checkBoxText?.visibility = View.GONE
        hipaaGroup?.visibility = View.GONE
        dialogs?.agreement?.let {
            // RWE agreements relabel the buttons as opt-in and decline; any other type schedules
            // DispatchRunnable(5, this) on the selectors layout after 1000 ms.
            if (it.type == AgreementType.RWE) {
                selectorsLayout?.visibility = View.GONE
                regularAcceptButton?.setText(R.string.researchAgreement_optIn)
                regularDeclineButton?.setText(R.string.researchAgreement_decline)
            } else {
                selectorsLayout?.visibility = View.GONE
                selectorsLayout?.postDelayed(DispatchRunnable(5, this), 1000)
                checkBox?.text = it.checkboxText()
            }
        }
    }

    override fun startAgreement() {
        AgreementHelper.showAgreement(dialogs, this)
    }

    inner class ScrollWebInterface {
        var scrollView: ScrollView ?= null

        init {
            // Looked up once, when bindViews creates the bridge.
            scrollView = view?.findViewById(com.facebook.stetho.R.id.scrollView)
        }

        @JavascriptInterface
        fun scrollTo(x: Int, y: Int) {
            // Page coordinates are scaled by density, e.g. y=100 at density 2.0 scrolls to 200
            // pixels; posting moves the scroll onto the UI thread, since bridge calls arrive on
            // another thread.
            val density = resources.displayMetrics.density
            scrollView?.post { scrollView?.scrollTo((x * density).toInt(), (y * density).toInt()) }
        }
    }
}
