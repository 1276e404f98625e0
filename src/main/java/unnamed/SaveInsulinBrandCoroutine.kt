/*
 * Saves the chosen insulin brand, either as a new insulin or through giveUnit when reached from
 * the pen list, then reports the outcome in an OK dialog worded by stringId. Pressing OK after
 * success hands the scan results back to the activity or pops to the pen settings, while after
 * failure it replaces the dialog with an error one.
 */
package unnamed

import androidx.navigation.fragment.findNavController
import com.torvodor.app.jobs.DataUploadJob
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment

import com.freestylelibre.app.es.R

suspend fun IPInsulinBrandSelectionFragment.saveInsulinBrand(stringId: Int, activity: InsulinPenListActivity?) {
    val success = if (!isFromPenList) {
        storeNewInsulin()
    } else {
        val insulinTypeAbbreviation = insulinType?.getDisplayName(requireContext())
        val insulinBrandName: String? = insulinBrand?.brandName
        giveUnit(insulinTypeAbbreviation, insulinBrandName, null, true)
    }
    // Defaults are saved and an upload scheduled only when storing succeeded, before the dialog is
    // shown; a failed save leaves the previous type and brand in place.
    if (success) {
        AppPreferences.setDefaultInsulinType(requireContext(), insulinType)
        AppPreferences.setDefaultInsulinBrand(requireContext(), insulinBrand)
        val context = buttonBlue.context
        DataUploadJob.Companion.schedule(context)
    }
    alertDialog = AlertDialogs.createOkDialogFromResIds(activity, R.string.novo_insulinPenSettings_dialogSetInsulin_title, stringId) { _, _ ->
        if (success) {
            if (isFromPenList) {
                activity?.handleScanResults(scanResults)
            } else {
                val coupling = findNavController()
                // Back to the pen's settings, which stay on the stack.
                coupling.popBackStack(R.id.IPSettingsFragment, false)
            }
        } else {
            alertDialog = AlertDialogs.buildIconDialog(
                activity,
                "Error storing new insulin",
                "Please try again or with a different pen",
                R.drawable.ic_modal_caution,
                ErrorDialogListener
            ).b()
        }
    }.b()
}
