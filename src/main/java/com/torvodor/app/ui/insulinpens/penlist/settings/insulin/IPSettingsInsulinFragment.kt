/*
 * Lets the user pick an insulin type and brand for a pen in one of three modes chosen from the
 * fragment arguments: editing a note's pen dose, updating the pen selection after a scan, or the
 * default flow fed by navigation args. onCreateView fills insulinType, insulinBrand and
 * serialNumber from the matching source and then starts InsulinSelectionSetupTask, which wires the
 * save button to saveClicked. In edit mode, saving writes the choice into the note and hands it
 * back to the activity. In the other modes, saving shows a confirmation dialog and then runs a
 * save or update task. On success it stores preferences, schedules an upload and either passes the
 * scan results on or navigates up. alertDialog tracks the dialog currently on screen so onDestroy
 * can dismiss it.
 */
package com.torvodor.app.ui.insulinpens.penlist.settings.insulin

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.jobs.DataUploadJob
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity

import unnamed.AlertDialogs
import unnamed.AppPreferences
import unnamed.BaseFragment
import unnamed.CoroutineUtils
import unnamed.FragmentInsulinPenSettingsInsulinBinding
import unnamed.IPSettingsInsulinFragmentArgs
import unnamed.InsulinSaveTask
import unnamed.InsulinSelectionSetupTask
import unnamed.InsulinTypeCatalog
import unnamed.PenInsulinUpdateTask
import unnamed.ResourceUtils
import unnamed.dismissSafely
import unnamed.saveInsulinBrand
import unnamed.saveInsulinType
import unnamed.setVisible

class IPSettingsInsulinFragment : BaseFragment() {
    var positiveButton: Button? = null
    var negativeButton: Button? = null

    /**
     * Holds the last dialog shown, either the confirmation or the error dialog, so onDestroy can
     * dismiss it.
     */
    var alertDialog: AlertDialog? = null

    /**
     * Edit mode is checked before pen selection update in both onCreateView and onClickSave, so if
     * both flags are set, edit mode wins.
     */
    var isEditMode = false
    var isPenSelectionUpdate = false

    /**
     * Set only in edit mode; onClickSave changes its pen dose and returns it to the activity.
     */
    var note: NoteEntity? = null
    lateinit var binding: FragmentInsulinPenSettingsInsulinBinding

    var insulinTypeList: InsulinTypeCatalog? = null
    var insulinType: InsulinType? = null
    var insulinBrand: InsulinBrand? = null
    var serialNumber: String? = null
    /**
     * Set only in pen selection update mode, and passed to the activity after a successful save.
     */
    var penScanResults: PenScanResults? = null
    var selectionRadioId = R.id.item_insulinPenInsulinSelection_radio
    var arrowUpIcon = R.drawable.ic_arrow_up
    var arrowDownIcon = R.drawable.ic_arrow_down

    var brandRecycler: RecyclerView? = null
    var typeRecycler: RecyclerView? = null
    var doseRecycler: RecyclerView? = null

    var brandExpandable: LinearLayout? = null
    var typeExpandable: LinearLayout? = null
    var doseExpandable: LinearLayout? = null

    var brandArrow: ImageView? = null
    var typeArrow: ImageView? = null

    /** The insulin type and brand lists and their arrows, as the expandable rows' click handlers read them. */
    @JvmField var recyclerViewRapidActing: RecyclerView? = null
    @JvmField var arrowRapidActing: ImageView? = null
    @JvmField var recyclerViewLongActing: RecyclerView? = null
    @JvmField var arrowLongActing: ImageView? = null
    var doseArrow: ImageView? = null
    var progressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_insulin_pen_settings_insulin,
            container,
            false
        )
        // Ties the binding's observers to the view lifecycle rather than the fragment's, so they
        // stop when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        activity?.setTitle(getString(R.string.novo_insulinPenList_insulin))
        insulinTypeList = InsulinType.Catalog.load(binding.root.context)

        // Becomes true only when the argument holds Boolean true; a missing key or any other value
        // leaves the flag false.
        isPenSelectionUpdate = arguments?.get("EXTRA_UPDATE_PEN_SELECTION") != null &&
            arguments?.get("EXTRA_UPDATE_PEN_SELECTION") == true
        isEditMode = arguments?.get("com.freestylelibre.app.es.extras.EDIT_NOTES") != null &&
            arguments?.get("com.freestylelibre.app.es.extras.EDIT_NOTES") == true

        if (isEditMode) {
            note = arguments?.get("com.freestylelibre.app.es.extras.NOTE") as NoteEntity
            val itm = note?.penDoseEntity
            // A note with no pen dose or no type id falls back to R.string.blank before the type
            // is looked up.
            insulinType = InsulinType.fromResId(
                context,
                itm?.getInsulinTypeResId() ?: R.string.blank
            )

            // The stored brand name fills the first two constructor arguments with an empty third;
            // with no stored brand, insulinBrand stays null.
            insulinBrand = note?.penDoseEntity?.getInsulinBrand()?.let {
                InsulinBrand(it, it, "")
            }

            serialNumber = note?.penDoseEntity?.getPen()?.getSerialNumber()
        } else if (isPenSelectionUpdate) {
            val iBrand = arguments
                ?.getString("EXTRA_INSULIN_BRAND", "")
                .toString()
            val typeName = arguments?.getString("EXTRA_INSULIN_TYPE").toString()
            insulinType =
                InsulinType.fromResId(
                    context,
                    context?.let { ResourceUtils.getStringResId(it, typeName) } ?: R.string.blank
                )
            insulinBrand = InsulinBrand(iBrand, iBrand, "")
            serialNumber = arguments?.getString("EXTRA_SERIAL_NUMBER", "")
            penScanResults = arguments?.getParcelable<PenScanResults>("EXTRA_PEN_SCAN_RESULTS")
        } else {
            // The navArgs delegate reads IPSettingsInsulinFragmentArgs from the fragment arguments
            // when it is first accessed.
            val args by navArgs<IPSettingsInsulinFragmentArgs>()
            insulinType = args.insulinType
            insulinBrand = args.insulinBrand
            serialNumber = args.serialNumber
        }

        // Launched only after the mode-specific fields are filled, so the setup task sees them;
        // lifecycleScope cancels it when the fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            coroutineScope(InsulinSelectionSetupTask(this@IPSettingsInsulinFragment, null))
        }

        return binding.root
    }

    override fun onDestroy() {
        // Dismisses any dialog still held when the fragment is destroyed; the string names the
        // caller for CoroutineUtils.dismissSafely.
        alertDialog?.let {
            CoroutineUtils.dismissSafely(it, "IPSettingsInsulinFragment::onDestroy()")
        }
        super.onDestroy()
    }

    // Expands a collapsed list or collapses an expanded one and flips its arrow icon
    fun toggleExpansion(recyclerView: RecyclerView, arrow: ImageView) {
        // The state is read once, so a list made visible by the first branch is not collapsed
        // again by the second. Only GONE and VISIBLE are handled; an INVISIBLE list and its arrow
        // stay unchanged.
        val activeState = recyclerView.visibility
        if (activeState == View.GONE) {
            CoroutineUtils.setVisible(recyclerView, true)
            arrow.setImageResource(arrowUpIcon)
        }
        if (activeState == View.VISIBLE) {
            CoroutineUtils.setVisible(recyclerView, false)
            arrow.setImageResource(arrowDownIcon)
        }
    }

    /**
     * Groups a list with its expandable container and its arrow.
     */
    data class ExpansionRow(val recyclerView: RecyclerView, val expandableView: LinearLayout,
                            val arrow: ImageView)

    /** The save button (its listener is set by InsulinSelectionSetupTask). */
    internal fun saveClicked(view: View) = onClickSave(view)

    private fun onClickSave(view: View) {
        if (isEditMode) {
            // Edit mode changes the note's pen dose in place, with no confirmation dialog, task or
            // preference write.
            note?.penDoseEntity?.setInsulinBrand(insulinBrand?.name)
            // A null type is stored as PenDoseEntity.INSULIN_UNKNOWN.
            note?.penDoseEntity?.setInsulinType(insulinType?.code ?: PenDoseEntity.INSULIN_UNKNOWN)

            note?.let {
                (activity as InsulinPenListActivity?)?.returnNoteResult(it)
            }
        } else {
            val titleId = R.string.novo_insulinPenSettings_dialogSetInsulin_title
            // Only the dialog message depends on the mode; the title is the same in both.
            val messageId = if (isPenSelectionUpdate) {
                R.string.novo_insulinPenSettings_dialogSetInsulinHalfSheet_message
            } else {
                R.string.novo_insulinPenSettings_dialogSetInsulin_message
            }

            // The save runs only after the user presses OK in the confirmation dialog.
            alertDialog = AlertDialogs.createOkDialogFromResIds(activity, titleId, messageId) { dialog, _ ->
                lifecycleScope.launch {
                    // The default flow runs InsulinSaveTask, and pen selection update runs
                    // PenInsulinUpdateTask with the type's display name and the brand name; the
                    // Boolean each returns chooses the branch below.
                    val saved = if (!isPenSelectionUpdate) {
                        coroutineScope(InsulinSaveTask(this@IPSettingsInsulinFragment, null))
                    } else {
                        coroutineScope(
                            PenInsulinUpdateTask(
                                this@IPSettingsInsulinFragment,
                                insulinType?.getDisplayName(context),
                                insulinBrand?.name,
                                null,
                                true
                            )
                        )
                    }
                    // On success, the chosen type and brand become the stored preferences and an
                    // upload job is scheduled with the clicked view's context.
                    if (saved) {
                        AppPreferences.saveInsulinType(context, insulinType)
                        AppPreferences.saveInsulinBrand(context, insulinBrand)
                        DataUploadJob.schedule(view.context)
                        dialog.dismiss()
                        // After a pen selection update, control returns to the activity with the
                        // scan results instead of navigating up.
                        if (isPenSelectionUpdate) {
                            (activity as InsulinPenListActivity?)?.handleScanResults(
                                penScanResults
                            )
                        } else {
                            findNavController().navigateUp()
                        }
                    } else {
                        // On failure, the error dialog replaces alertDialog, so onDestroy
                        // dismisses this one instead.
                        alertDialog =
                            AlertDialogs.createOkDialog(
                                activity,
                                "Error storing new insulin",
                                "Please try again or with a different pen",
                                R.drawable.ic_modal_caution
                            ) { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                            }.show()
                    }
                }
            }.show()
        }
    }

    companion object {
        const val DEFAULT_STATE = 0

        @JvmStatic
        fun getInsulinBrandName(layout: ConstraintLayout): String? {
            val view = layout.findViewById<TextView>(R.id.item_insulinPenInsulinSelection_insulinBrand)
            return view?.text?.toString()
        }
    }
}
