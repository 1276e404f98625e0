package unnamed

import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.freestylelibre.app.es.R

/**
 * The HIPAA authorisation: the document, then a yes/no choice that appears once the document has
 * loaded; accept records the choice, decline leaves the agreements.
 */
class AgreementHipaaFragment : AgreementFragment() {

    private var hipaaAcceptButton: Button? = null
    private var hipaaDeclineButton: Button? = null
    private var webView: WebView? = null

    override fun getLayoutResId() = R.layout.agreement_accept_hipaa

    override fun getAgreementWebView(): WebView? = webView

    override fun getAcceptButton(): Button? = hipaaAcceptButton

    override fun getDeclineButton(): Button? = hipaaDeclineButton

    override fun bindViews() {
        super.bindViews()
        hipaaAcceptButton = view?.findViewById(R.id.acceptHipaa)
        hipaaDeclineButton = view?.findViewById(R.id.declineHipaa)
        webView = view?.findViewById(R.id.contentHipaa)
    }

    override fun bindAgreement() {
        // The choice is shown by the page client once the document has loaded.
        hipaaGroup?.visibility = View.GONE
    }
}
