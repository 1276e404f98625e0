/*
 * Sets up the agreement fragment's consent screen. It binds the web view and buttons, hides the
 * selector layout and the top text, and wires accept and decline to the fragment's consent
 * handlers. It then creates loading and error dialogs and starts the consent page through a
 * ConsentWebViewClient. IPAgreementInitViews is a suspend function object whose invoke only runs
 * this setup on its fragment, ignoring the scope and the continuation.
 */
package unnamed

import android.widget.TextView
import androidx.core.view.isVisible
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.insulinpens.agreements.IPAgreementFragment

private fun IPAgreementFragment.initViews() {
    webView = binding.webView
    contentLayout = binding.root.findViewById(R.id.agreement_selectors)
    acceptButton = binding.btnAcceptAgreementBtn
    declineButton = binding.btnDeclineAgreementBtn
    contentLayout?.isVisible = false
    with(binding.root.findViewById<TextView>(R.id.topText)) {
        isVisible = false
    }
    declineButton?.text = getString(R.string.researchAgreement_optIn)

    acceptButton?.setOnClickListener {
        acceptConsent()
    }

    declineButton?.setOnClickListener {
        declineConsent()
    }

    val loadingDialog = AlertDialogs.showLoadingDialog(
        requireActivity(),
        R.string.loading
    )

    // The error dialog is kept on the fragment and handed to the web view client; its button
    // dismisses it and calls handleConsentResponse(false).
    errorDialog = AlertDialogs.showErrorDialog(
        requireActivity(),
        0,
        R.string.networkingErrorMessage
    ) { dialog, _ ->
        dialog.dismiss()
        handleConsentResponse(false)
    }

    val webViewClient = ConsentWebViewClient(
        requireActivity(),
        loadingDialog,
        webView = webView,
        onLoadFinished = { _, _ -> },
        errorDialog = errorDialog
    )
    webView?.webViewClient = webViewClient

    val pageUrlPath = App.appConfig.getString(ConfigKey.NovoConsentURLEnd)
    // No separator goes between the base URL and the language code: base B, code en and path p
    // give Ben/p.
    val url = App.appConfig.getString(ConfigKey.NovoBaseURL) + LocaleHelper.getLanguageCode() + "/" + pageUrlPath

    Logger.log("Loading web page $url")

    webViewClient.onPageStarted(webView, url, null)
}

/** Sets up the consent page's views (initViews), as the screen runs it in a coroutine scope. */
class IPAgreementInitViews(
    private val fragment: IPAgreementFragment,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        fragment.initViews()
    }
}
