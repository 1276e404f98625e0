/*
 * Dialog click handler that ignores which button was pressed: an RWE agreement gets
 * applyRweConsent(false) on the owner, while any other or absent agreement finishes the host's
 * activity, if there is one.
 */
package unnamed

import android.content.DialogInterface

class DismissOrFinishListener(
    private val owner: AcceptanceController,
    private val hostController: AcceptanceController
) : Function2<DialogInterface, kotlin.Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: kotlin.Int) {
        if (owner.agreement?.getType() == AgreementType.RWE) {
            owner.applyRweConsent(false)
        } else {
            hostController.activity?.finish()
        }
    }
}
