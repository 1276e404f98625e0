/*
 * Handles a tap on the brand-selection confirm action, which takes one of two paths. When consent
 * is bypassed or the screen runs in logbook or half-sheet mode, it stores the chosen brand. It
 * then either writes the brand and insulin type into the host activity's note and closes it, or
 * opens a confirmation dialog. Otherwise it flags a pending Novo consent, reads the stored consent
 * answers plus account and age state, and hands them to NovoConsentBlock in the view model's
 * scope.
 */
package unnamed

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment
import kotlinx.coroutines.launch

internal class BrandSelectionClickHandler(private val fragment: IPInsulinBrandSelectionFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        // Set before any branch, so a tap with no brand selected still counts as touched.
        fragment.hasTouched = true

        if (fragment.bypassConsent || fragment.isLogbookFlow || fragment.isHalfSheet) {
            val selectedBrand = fragment.selectedBrand
            if (selectedBrand != null) {
                fragment.pendingBrand = selectedBrand
                // The safe cast gives null when the host is another activity, and then no note is
                // changed, no result is returned and nothing is finished.
                val activity = fragment.activity as? InsulinPenListActivity

                if (fragment.isLogbookFlow) {
                    val note = activity?.note
                    fragment.currentNote = note
                    note?.penDoseEntity?.setInsulinBrand(
                        IPInsulinBrandSelectionFragment.brandNameFor(fragment, selectedBrand.id)
                    )
                    // The type falls back to PenDoseEntity.INSULIN_UNKNOWN when no insulin type is
                    // chosen.
                    fragment.currentNote?.penDoseEntity?.setInsulinType(fragment.insulinType?.code ?: PenDoseEntity.INSULIN_UNKNOWN)
                    val currentNote = fragment.currentNote
                    if (currentNote != null && activity != null) {
                        activity.returnNoteResult(currentNote)
                    }
                    activity?.finish()
                } else {
                    // Half-sheet mode gets its own dialog text, and bypassed consent outside
                    // logbook mode uses the standard message.
                    val messageRes = if (fragment.isHalfSheet) {
                        R.string.novo_insulinPenSettings_dialogSetInsulinHalfSheet_message
                    } else {
                        R.string.novo_insulinPenSettings_dialogSetInsulin_message
                    }
                    fragment.lifecycleScope.launch(block = InsulinConfirmDialogBlock(fragment, messageRes, activity))
                }
            }
        } else {
            if (fragment.selectedBrand != null) {
                AppPreferences.setPendingNovoConsent(fragment.context, true)
                val hasSetPendingNovoConsent = PreferencesProvider.get(fragment.context, false)
                    ?.getBoolean("has_set_pending_novo_consent", false) ?: false
                val didUserAcceptNovo = PreferencesProvider.get(fragment.context, false)
                    ?.getBoolean("did_user_accept_novo", false) ?: false
                val isAccountless: Boolean = App.accountState.isAccountless()
                val isUserAMinor: Boolean = fragment.isUserAMinor
                fragment.viewModel.scope.launch(
                    block = NovoConsentBlock(
                        hasSetPendingNovoConsent,
                        didUserAcceptNovo,
                        isUserAMinor,
                        isAccountless,
                        fragment
                    )
                )
            }
        }
    }
}
