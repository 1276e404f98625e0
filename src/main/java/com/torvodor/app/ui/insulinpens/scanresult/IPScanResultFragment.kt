package com.torvodor.app.ui.insulinpens.scanresult

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity
import com.freestylelibre.app.es.R
import kotlinx.coroutines.launch
import unnamed.ClickActionListener
import unnamed.FragmentInsulinPenScanResultBinding
import unnamed.IPScanResultFragmentArgs
import unnamed.ScanResultInitCoroutine
import unnamed.ScanResultViewModel
import unnamed.WizardFragment
import unnamed.WizardHost

class IPScanResultFragment : WizardFragment() {

    private val viewModel by viewModels<ScanResultViewModel> {
        ScanResultViewModel.Factory(requireContext())
    }

    lateinit var binding: FragmentInsulinPenScanResultBinding

    val args: IPScanResultFragmentArgs by navArgs()

    /**
     * Cached on first use; null under any other activity, so getWizardHost then returns null.
     */
    private val wizardHost by lazy { activity as? InsulinPenWizardActivity }

    override fun getWizardHost(): WizardHost? = wizardHost

    /** The wizard this step is shown in (null under any other activity). */
    fun scanHost(): InsulinPenWizardActivity? = wizardHost

    /** The wizard that reads pen tags for this step, if any. */
    fun activeScanner(): WizardHost? = wizardHost

    /** Tells the wizard about this step, binds the back press and shows the pen read. */
    private suspend fun collectResults() = ScanResultInitCoroutine(this)()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        binding = DataBindingUtil.inflate<FragmentInsulinPenScanResultBinding>(
            inflater,
            R.layout.fragment_insulin_pen_scan_result,
            container,
            false
        ).apply {
            // Goes through the public getter, which returns the same instance as viewModel.
            viewModel = scanResultViewModel
            lifecycleOwner = viewLifecycleOwner
        }

        // Runs on the view model's scope, so each onCreateView, including after view recreation,
        // starts another collector.
        scanResultViewModel.scope.launch {
            collectResults()
        }

        return binding.root
    }

    val scanResultViewModel: ScanResultViewModel
        get() = viewModel

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /** The button goes on to the colour step with the scan and the pen model (ClickActionListener 11). */
    val clickListener: ClickActionListener = ClickActionListener(11, this)
}
