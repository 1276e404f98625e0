/*
 * Decides, after a brand is chosen, whether the user goes to setup complete or to the Novo consent
 * screen. It logs the four inputs, runs StorePenSelectionCoroutine with a ConsentCallback bound to
 * the same fragment, then navigates, passing the fragment's scan results, pen, insulin type and
 * brand to either destination.
 */
package unnamed

import androidx.navigation.fragment.findNavController
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment
import kotlinx.coroutines.coroutineScope

suspend fun novoConsentCoroutine(
    hasSetPendingNovoConsent: Boolean,
    didUserAcceptNovo: Boolean,
    shouldBypass: Boolean,
    isAccountless: Boolean,
    fragment: IPInsulinBrandSelectionFragment
) {
    Logger2.debug("hasSetPendingNovoConsent=$hasSetPendingNovoConsent")
    Logger2.debug("didUserAcceptNovo=$didUserAcceptNovo")
    Logger2.debug("shouldBypass=$shouldBypass")
    Logger2.debug("isAccountless=$isAccountless")
    val consentCallback = ConsentCallback(fragment)

    // coroutineScope suspends until the store step and its children finish, so navigation happens
    // only afterwards.
    coroutineScope(
        StorePenSelectionCoroutine(
            fragment,
            consentCallback
        )
    )

    // Consent is skipped when it was pending and accepted, or on bypass, or when accountless;
    // pending but not accepted, with both flags false, goes to consent.
    if ((hasSetPendingNovoConsent && didUserAcceptNovo) || shouldBypass || isAccountless) {
        Logger2.info("Novo consent not required - going to setup complete")
        fragment.findNavController()
            .navigate(
                InsulinBrandSelectionDirections.ToSetupComplete(
                    results = fragment.scanResults,
                    insulinPen = fragment.penInfo,
                    insulinType = fragment.insulinType,
                    insulinBrand = fragment.insulinBrand,
                )
            )
    } else {
        Logger2.info("Novo consent required - going to novo consent")
        fragment.findNavController()
            .navigate(
                InsulinBrandSelectionDirections.ToNovoConsent(
                    results = fragment.scanResults,
                    insulinPen = fragment.penInfo,
                    insulinType = fragment.insulinType,
                    insulinBrand = fragment.insulinBrand,
                )
            )
    }
}
