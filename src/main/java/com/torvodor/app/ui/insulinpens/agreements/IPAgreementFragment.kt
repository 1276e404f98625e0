/*
 * Shows an insulin pen data-privacy consent page and records whether the user accepts or declines
 * it. onCreateView inflates the layout and sets the title, then, in a coroutine, updates
 * navigation, configures the host activity, runs the view setup and registers a back handler.
 * Accepting and declining both reach the companion's handleConsentResponse, which saves the
 * answer, queues an upload and picks an exit from the navigation arguments. errorDialog and
 * webView are shared fields; errorDialog is lateinit, so it must be assigned before an answer or a
 * back press reaches dismiss.
 */
package com.torvodor.app.ui.insulinpens.agreements

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.jobs.ConsentResponseUploadJob
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import unnamed.AlertDialogs
import unnamed.AppPreferences
import unnamed.BaseInsulinPenFragment
import unnamed.GenericDialog
import unnamed.IPAgreementConsentCompletion
import unnamed.IPAgreementFragmentArgs
import unnamed.IPAgreementFragmentDirections
import unnamed.IPAgreementInitViews
import unnamed.IPAgreementViewModel
import unnamed.IPAgreementViewModelFactory
import unnamed.InsulinPenHost
import unnamed.IpAgreementAcceptBinding
import unnamed.Logging
import unnamed.PendingConsentType
import unnamed.PreferenceEditors
import unnamed.activityOrNull
import unnamed.configureDefault
import unnamed.configureForPenList
import unnamed.enqueue

class IPAgreementFragment : BaseInsulinPenFragment() {

    /**
     * The factory calls requireContext, so the first access to viewModel throws if the fragment is
     * not attached.
     */
    private val viewModel by viewModels<IPAgreementViewModel> {
        IPAgreementViewModelFactory(requireContext())
    }
    val args by navArgs<IPAgreementFragmentArgs>()
    /**
     * lazy keeps its first result, which is null if the host is not an InsulinPenListActivity or
     * if it is first read before the fragment is attached.
     */
    private val penHost by lazy { activity as? InsulinPenListActivity }
    override fun insulinPenHost(): InsulinPenHost? {
        return penHost

    }
    lateinit var binding: IpAgreementAcceptBinding
    var webView: WebView? = null
    lateinit var contentLayout: LinearLayout
    lateinit var acceptButton: Button
    lateinit var declineButton: Button
    lateinit var errorDialog: GenericDialog

    companion object {
        /** The consent flow's arguments (novoConsentArgs), as the pen list screen reads them. */
        val defaultArgs: Bundle
            get() = novoConsentArgs

        /**
         * bundleOf first sets settingsAboutDataPrivacy to true and isNovoConsent to false. The
         * apply block then overwrites them, so the bundle holds false and true, with the four pen
         * keys null. defaultArgs returns this same Bundle object, not a copy.
         */
        @JvmField
        val novoConsentArgs: Bundle = bundleOf(
            "penScanResults" to null,
            "selectedPen" to null,
            "insulinType" to null,
            "insulinBrand" to null,
            "settingsAboutDataPrivacy" to true,
            "isNovoConsent" to false
        ).apply {
            putBoolean("settingsAboutDataPrivacy", false)
            putBoolean("isNovoConsent", true)
        }

        @JvmStatic
        fun handleConsentResponse(fragment: IPAgreementFragment, accepted: Boolean) {
            // The answer, the cleared pending flag, the preference marker and the queued upload
            // all happen before any navigation, so every branch below sees them. requireContext
            // throws if the fragment is detached.
            AppPreferences.setDidUserAcceptNovo(
                fragment.requireContext(),
                accepted,
                (fragment.activity as? BaseActivity)?.analytics
            )
            AppPreferences.setPendingNovoConsent(fragment.requireContext(), false)
            PreferenceEditors.edit(fragment.requireContext(), false)
                ?.apply {
                    putBoolean("has_set_pending_novo_consent", true)
                    apply()
                }
            ConsentResponseUploadJob.enqueue(
                fragment.requireContext(),
                ConsentResponseUploadJob.ConsentType.PEN,
                accepted,
                false
            )
            Logging.info("didUserAcceptNovo=$accepted; upload should happen soon")
            // settingsAboutDataPrivacy is tested first, so if both flags are true the page only
            // pops back. novoConsentArgs (false, true) leads to the second branch.
            if (fragment.args.settingsAboutDataPrivacy) {
                fragment.findNavController().popBackStack()
            } else if (fragment.args.isNovoConsent) {
                App.consentManager.setPending(PendingConsentType.NONE)
                fragment.viewModel.scope.launch(
                    block = IPAgreementConsentCompletion(fragment, null) as suspend CoroutineScope.() -> Unit
                )
            } else {
                // Only this branch dismisses the error dialog itself, and it passes the four pen
                // arguments unchanged to the next destination.
                fragment.errorDialog.dismiss()
                fragment.findNavController().navigate(
                    IPAgreementFragmentDirections.ContinueAction(
                        fragment.args.penScanResults,
                        fragment.args.selectedPen,
                        fragment.args.insulinType,
                        fragment.args.insulinBrand
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.ip_agreement_accept,
            group,
            false
        )
        // Tying the binding to the view lifecycle stops its updates once the view is destroyed,
        // even if the fragment lives on.
        binding.lifecycleOwner = this@IPAgreementFragment.getViewLifecycleOwner()
        this.activity?.apply {
            setTitle(this@IPAgreementFragment.getString(R.string.novo_insulinPenSettings_data_privacy))
        }
        lifecycleScope.launch {
            if (!args.useHostNavigation) {
                updateNavigationState()
            } else if (activityOrNull != null) {
                InsulinPenHost.Navigation.update(this@IPAgreementFragment)
            }
            // The class name is read from a newly created instance
            if (activity?.localClassName == InsulinPenListActivity()::class.java.name)
                (activity as BaseActivity).configureForPenList()
            else
                (activity as BaseActivity).configureDefault()
            // coroutineScope suspends until the setup block and all its children finish, so
            // webView is read below only after setup.
            coroutineScope(IPAgreementInitViews(this@IPAgreementFragment, null) as suspend CoroutineScope.() -> Unit)
            // The web view is captured once here, so the back handler never sees a later
            // reassignment of webView.
            val view = webView
            // The handler is removed along with the view. A back press first steps back through
            // the web view's history. Only when there is none does it close the error dialog and
            // pop this page.
            activityOrNull?.onBackPressedDispatcher
                ?.addCallback(viewLifecycleOwner) {
                    isEnabled = true
                    when {
                        view != null && view.canGoBack() -> view.goBack()
                        else -> {
                            dismissAgreement()
                            findNavController().popBackStack()
                        }
                    }
                }
        }
        return binding.root
    }

    /** The consent is given (the accept button). */
    fun acceptConsent() = handleConsentResponse(true)

    /** The consent is refused (the decline button). */
    fun declineConsent() = handleConsentResponse(false)

    fun handleConsentResponse(accepted: Boolean) = handleConsentResponse(this, accepted)

    /** Closes the error dialog of the consent page as the screen is left. */
    fun dismissAgreement() {
        // This throws if setup never assigned errorDialog.
        errorDialog.dismiss()
    }

}
