/*
 * Shows the last wizard step, which tells the user the chosen pen is set up and plays an animation
 * that matches it. The pen and the insulin brand come from navigation arguments. onCreateView
 * inflates the layout, then a coroutine in the view model's scope writes the title and message,
 * the pen image and the animation, and wires the done button. The message and image reach the
 * layout as view-model LiveData through data binding. The host is told of this step when the view
 * is created, and it re-enables navigation on each resume.
 */
package com.torvodor.app.ui.insulinpens.setupcomplete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.navArgs
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity
import kotlinx.coroutines.launch
import unnamed.BaseWizardFragment
import unnamed.FragmentInsulinPenSetupCompleteBinding
import unnamed.IPSetupCompleteFragmentArgs
import unnamed.InsulinPenWizardHost
import unnamed.SetupCompleteViewModel
import unnamed.SetupCompleteViewModelFactory
import unnamed.penModelNameRes

class IPSetupCompleteFragment : BaseWizardFragment() {

    companion object {
        const val INITIAL_STATE = 0
    }
    private val viewModel: SetupCompleteViewModel by viewModels { SetupCompleteViewModelFactory(context) }

    private lateinit var binding: FragmentInsulinPenSetupCompleteBinding
    private val navArgs by navArgs<IPSetupCompleteFragmentArgs>()
    private val wizardHost by lazy { activity as? InsulinPenWizardActivity }
    override fun getWizardHost(): InsulinPenWizardHost? = wizardHost
    /**
     * Finishing the host activity is how the wizard is left from this step.
     */
    private val doneClickListener = View.OnClickListener { activity?.finish() }

    /**
     * Only valid after onCreateView has assigned the lateinit binding.
     */
    fun getBinding(): FragmentInsulinPenSetupCompleteBinding = binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The host is notified before the layout is inflated.
        wizardHost?.onFragmentChanged(this)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_insulin_pen_setup_complete,
            container,
            false
        )
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner

        viewModel.viewModelScope.launch {
            prepareView()
            val selectedPen = navArgs.selectedPen
            // With no pen in the arguments, only the done button is wired: no image, no animation.
            if (selectedPen != null) {
                // A null image leaves the drawables value as it was.
                selectedPen.getPenImage(context)
                    ?.let { viewModel.drawables.value = it }

                // A pen with no colour gets no animation. A null context leaves actualModel null.
                selectedPen.color?.let { penColor ->
                    val actualModel: String? = context?.let { context ->
                        context.getString(context.penModelNameRes(navArgs.selectedPen?.model))
                    }

                    // The animation depends on the pen's colour and model.
                    var imgRes = 0
                    context?.let { context ->
                        val setupColorString = context.getString(penColor.nameRes)
                        // Both sides are resolved from the same context, so the colour match works
                        // on localised names. For example, blue with NovoPen 6 gives
                        // anim_novo_blue, blue with Echo Plus gives the teal animation, and blue
                        // with any other model leaves 0.
                        if (setupColorString == context.getString(R.string.novo_insulinPenSelection_color_blue)) {
                            // The model is accepted either as the literal name or as the localised
                            // resource string.
                            if (actualModel == "NovoPen® 6" || actualModel == context.getString(R.string.novo_insulinPenSelection_novoPen6)) {
                                imgRes = R.raw.anim_novo_blue
                            } else if (actualModel == "NovoPen Echo® Plus" || actualModel == context.getString(R.string.novo_insulinPenSelection_novoPenEchoPlus)) {
                                imgRes = R.raw.anim_novo_ep_teal
                            }
                        } else if (setupColorString == context.getString(R.string.novo_insulinPenSelection_color_red)) {
                            // Red and silver choose their animation whatever the model is.
                            imgRes = R.raw.anim_novo_ep_red
                        } else if (setupColorString == context.getString(R.string.novo_insulinPenSelection_color_silver))
                            imgRes = R.raw.anim_novo_gray
                    }
                    // 0 means no colour/model pair matched, so nothing is played.
                    if (imgRes != 0) {
                        binding.animationView.setAnimation(imgRes)
                        binding.animationView.playAnimation()
                    }
                }
            }
            binding.doneButton.setOnClickListener(doneClickListener)
        }
        return binding.root
    }

    /** The title of the step and what is said about the pen set up and its insulin. */
    private fun prepareView() {
        activity?.setTitle(R.string.pen_setupComplete_title)
        // A missing series or brand becomes an empty string in the formatted message.
        viewModel.message.value = getString(
            R.string.pen_setupComplete_message,
            navArgs.selectedPen?.series ?: "",
            navArgs.insulinBrand?.name ?: ""
        )
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so navigation is turned back on even after returning to this
        // step.
        wizardHost?.setNavigationEnabled(true)
    }
}
