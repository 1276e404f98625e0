/*
 * Shows one wizard step that waits for an insulin pen to be read, then moves on to the result
 * step. When the view is built, the layout is bound to the scan view model, a result callback is
 * registered with the hosting wizard, and a coroutine fills in the title, pen image and
 * instructions. Scanning is turned on in onResume and off in onPause. A scan result is handed to
 * the UI thread and navigates on with the scan and the picked pen.
 */
package com.torvodor.app.ui.insulinpens.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity
import com.freestylelibre.app.es.R
import kotlinx.coroutines.launch
import unnamed.FragmentInsulinPenScanBinding
import unnamed.IPScanFragmentArgs
import unnamed.Logging
import unnamed.ScanViewModel
import unnamed.WizardFragment
import unnamed.WizardHost

class IPScanFragment : WizardFragment() {

    private val viewModel: ScanViewModel by viewModels {
        ScanViewModel.Factory(requireContext())
    }

    private lateinit var binding: FragmentInsulinPenScanBinding

    private val args: IPScanFragmentArgs by navArgs()

    /**
     * Null when the fragment sits in any other activity; then every wizard call below is skipped
     * and no result callback is registered.
     */
    private val wizardHost by lazy { activity as? InsulinPenWizardActivity }
    override fun getWizardHost(): WizardHost? = wizardHost

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = DataBindingUtil.inflate<FragmentInsulinPenScanBinding>(
            inflater,
            R.layout.fragment_insulin_pen_scan,
            container,
            false
        ).apply {
            viewModel = this@IPScanFragment.viewModel
            lifecycleOwner = viewLifecycleOwner
        }

        // The result is posted to the UI thread because navigation must run there.
        getWizardHost()?.setResultCallback { penScanResults ->
            activity?.runOnUiThread { onScanResult(penScanResults) }
        }

        viewModel.scope.launch {
            startScan()
        }
        Logging.log("Starting scan fragment")

        return binding.root
    }

    /** Tells the wizard this step is shown, and what to do: hold the picked pen to the phone. */
    private fun startScan() {
        getWizardHost()?.setFragmentTitle(R.string.pen_scan_title, this)
        getWizardHost()?.onFragmentChanged(this)
        viewModel.penImage.value = args.selectedPen?.getPenImage(context)
        // With no picked pen, the series part of the text is left blank.
        viewModel.instructions.value = getString(R.string.pen_scan_instructions, args.selectedPen?.series ?: "")
        // Applies the new view model values to the views at once instead of on the next frame.
        binding.executePendingBindings()
    }

    /** A pen was read: on to the result step, with the pen model picked. */
    private fun onScanResult(penScanResults: PenScanResults) {
        findNavController().navigate(
            R.id.action_IPScanFragment_to_IPScanResultFragment,
            bundleOf("penScanResults" to penScanResults, "selectedPen" to args.selectedPen)
        )
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so the wizard takes pen reads only while this step is in front.
        getWizardHost()?.setScanAllowed(false)
    }

    override fun onResume() {
        super.onResume()
        getWizardHost()?.setScanAllowed(true)
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
