/*
 * Shows the pen maker's support page for one pen. onCreateView inflates a data-binding layout
 * bound to the view's lifecycle, sets the title and starts NovoSupportInitViewsCoroutine in the
 * view's scope. The public webView and errorDialog fields are there for that coroutine to fill.
 * onDestroyView closes any open dialog.
 */
package com.torvodor.app.ui.insulinpens.penlist.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.freestylelibre.app.es.R
import kotlinx.coroutines.launch
import unnamed.FragmentContactNovopenSupportBinding
import unnamed.GenericDialog
import unnamed.NovoSupportInitViewsCoroutine

/** The pen maker's support page, for the pen of the serial number (NovoSupportInitViewsCoroutine). */
class IPContactNovoPenSupportFragment : Fragment() {
    /** The pen the support page is for. */
    data class Args(val penSerialNumber: String)

    /**
     * A missing argument gives an empty serial number instead of failing.
     */
    val args: Args by lazy { Args(arguments?.getString("penSerialNumber") ?: "") }
    lateinit var binding: FragmentContactNovopenSupportBinding
    var webView: WebView? = null
    var errorDialog: GenericDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_contact_novopen_support, container, false)
        // Binding to the view's lifecycle stops LiveData updates once the view goes.
        binding.lifecycleOwner = viewLifecycleOwner
        activity?.setTitle(R.string.novo_helpMenu_contact_title)
        viewLifecycleOwner.lifecycleScope.launch { NovoSupportInitViewsCoroutine(this@IPContactNovoPenSupportFragment)() }
        return binding.root
    }

    override fun onDestroyView() {
        // Dismissed before the view is torn down, so the dialog does not outlive its window.
        errorDialog?.dismiss()
        super.onDestroyView()
    }
}
