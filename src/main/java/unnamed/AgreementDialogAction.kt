package unnamed

import android.content.DialogInterface
import android.content.res.Resources

/**
 * Accept of the dialog that asks to tick an agreement's checkbox: the agreement counts as ticked
 * and the agreement screen moves on.
 */
class AgreementDialogAction(
    private val controller: AcceptanceController,
    private val resources: Resources?,
    private val views: AcceptanceController
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        Logger2.info("Agreement accepted in the checkbox dialog (%s)", resources?.getResourceEntryName(controller.positiveButtonRes))
        controller.checkBox?.isChecked = true
        AgreementHelper.updateAgreementViews(views)
    }
}
