package unnamed

import com.torvodor.app.jobs.DataUploadJob
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment

import com.freestylelibre.app.es.R

suspend fun IPInsulinBrandSelectionFragment.saveInsulinBrand(stringId: Int, activity: InsulinPenListActivity?) {
    // A new insulin is stored directly, while coming from the pen list routes through giveUnit
    // with abbreviation and brand name.
    val success = if (!isFromPenList) {
        storeNewInsulin()
    } else {
        val insulinTypeAbbreviation = insulinType?.abbreviation(N())
        val insulinBrandName: String? = insulinBrand?.brandName
        giveUnit(insulinTypeAbbreviation, insulinBrandName, null, true)
    }
    // Preferences are saved and an upload scheduled only after a successful store.
    if (success) {
        AppPreferences.storeInsulinType(N(), insulinType)
        AppPreferences.storeInsulinBrand(N(), insulinBrand)
        val context = buttonBlue.context
        DataUploadJob.Companion.schedule(context)
    }
    // The dialog shows either way; its button continues on success or opens an error dialog.
    alertDialog = AlertDialogs.buildDialog(L(), R.string.novo_insulinPenSettings_dialogSetInsulin_title, stringId) { _, _ ->
        if (success) {
            if (isFromPenList) {
                activity?.handleScanResults(scanResults)
            } else {
                val coupling = CoroutineLauncher.navControllerOf(this)
                // notifyPopped runs only when popUpTo reports that something was popped.
                if (coupling.popUpTo(R.id.IPSettingsFragment, false, false)) {
                    coupling.notifyPopped()
                }
            }
        } else {
            alertDialog = AlertDialogs.buildIconDialog(
                L(),
                "Error storing new insulin",
                "Please try again or with a different pen",
                R.drawable.ic_modal_caution,
                ErrorDialogListener
            ).b()
        }
    }.b()
}
