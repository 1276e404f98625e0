/*
 * Shows the list of insulin pens the user can pick from, as one step of the pen wizard. Most of
 * the behaviour comes from BasePenSelectionFragment. This class gives it the views, the
 * radio-button id and the selected-pen state through the overridden getters and setter.
 * onCreateView inflates the layout and binds the view model, then a coroutine assigns the list and
 * both buttons before calling initPenSelectionViews. Those getters therefore only work after that
 * point. When the base class fills the list through setupRecyclerView, the progress bar is hidden.
 */
package com.torvodor.app.ui.insulinpens.selection.pen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.torvodor.app.insulinpens.models.Pen
import com.torvodor.app.insulinpens.models.PenInfo
import com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import unnamed.BasePenSelectionFragment
import unnamed.FragmentInsulinPenSelectionBinding
import unnamed.InsulinPenWizardHost
import unnamed.initPenSelectionViews
import unnamed.PenListAdapter
import unnamed.PenSelectionViewModel
import unnamed.PenSelectionViewModelFactory

class IPSelectionFragment : BasePenSelectionFragment() {

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Holds the current choice. It is null until a pen is picked, and the base class reads and
     * writes it through getSelectedPen and setSelectedPen.
     */
    internal var selectedPen: PenInfo? = null
    internal val viewModel: PenSelectionViewModel by viewModels { PenSelectionViewModelFactory(context) }
    internal lateinit var binding: FragmentInsulinPenSelectionBinding
    private var radioButtonId: Int = R.id.item_insulinPenSelection_radio
    /**
     * These three lateinit views are assigned only inside the coroutine in onCreateView, so
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var recyclerView: RecyclerView
    internal lateinit var buttonGrey: Button
    internal lateinit var buttonBlue: Button
    private val wizardHost by lazy { activity as? InsulinPenWizardActivity }
    override fun getWizardHost(): InsulinPenWizardHost? = wizardHost

    override fun getButtonBlue(): Button {
        return buttonBlue
    }

    override fun getButtonGrey(): Button {
        return buttonGrey
    }

    override fun getRadioButtonId(): Int {
        return radioButtonId
    }

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    override fun getSelectedPen(): Pen? {
        return selectedPen
    }

    override fun setSelectedPen(pen: Pen?) {
        // The cast needs a PenInfo or null. Any other Pen subtype throws ClassCastException here.
        selectedPen = pen as PenInfo?
    }
    override suspend fun setupRecyclerView(
        adapter: PenListAdapter,
        pens: List<Pen>
    ) {
        val progressBar = binding.novoInsulinPenSelectionProgressBar
        // The base call is a suspend call, so the progress bar stays visible until it returns.
        super.setupRecyclerView(adapter, pens)
        // The spinner is hidden once the list has been set up.
        progressBar.visibility = View.GONE
    }
    override fun getBinding(): FragmentInsulinPenSelectionBinding = binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_insulin_pen_selection,
            container,
            false
        )
        binding.setViewModel(viewModel)
        // Without a lifecycle owner, LiveData used in the layout would not update the views.
        binding.lifecycleOwner = viewLifecycleOwner

        activity?.title = getString(R.string.novo_insulinPenSelection_title)
        // The coroutine runs in the view model's scope, so its cancellation follows the view model
        // rather than this view.
        viewModel.viewModelScope.launch {
            // The three assignments finish before initPenSelectionViews runs, which relies on
            // them.
            coroutineScope {
                recyclerView = binding.novoInsulinPenSelectionRecyclerView
                buttonGrey = binding.novoInsulinPenSelectionButtonGrey
                buttonBlue = binding.novoInsulinPenSelectionButtonBlue
            }
            // The list, its data and the "next" button (the views above are set again there).
            initPenSelectionViews()
        }

        return binding.root
    }
}
