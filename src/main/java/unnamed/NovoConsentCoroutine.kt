package unnamed

import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment

suspend fun novoConsentCoroutine(
    hasSetPendingNovoConsent: Boolean,
    didUserAcceptNovo: Boolean,
    shouldBypass: Boolean,
    isAccountless: Boolean,
    fragment: IPInsulinBrandSelectionFragment
) {
    // Each input that decides the route is logged before branching.
    Logger2.debug("hasSetPendingNovoConsent=$hasSetPendingNovoConsent")
    Logger2.debug("didUserAcceptNovo=$didUserAcceptNovo")
    Logger2.debug("shouldBypass=$shouldBypass")
    Logger2.debug("isAccountless=$isAccountless")
    val consentCallback = ConsentCallback(fragment)

    // The pen selection is stored before navigating, on both routes.
    yf.o(
        StorePenSelectionCoroutine(
            fragment,
            consentCallback
        )
    )

    // A pending flag without acceptance still needs consent, unless bypassed or accountless. Setup
    // complete gets the same four arguments as the consent screen.
    if ((hasSetPendingNovoConsent && didUserAcceptNovo) || shouldBypass || isAccountless) {
        Logger2.info("Novo consent not required - going to setup complete")
        hi1.G0(fragment)
            .i(
                InsulinBrandSelectionDirections.ToSetupComplete(
                    results = fragment.scanResults,
                    insulinPen = fragment.penInfo,
                    insulinType = fragment.insulinType,
                    insulinBrand = fragment.insulinBrand,
                )
            )
    } else {
        Logger2.info("Novo consent required - going to novo consent")
        hi1.G0(fragment)
            .i(
                InsulinBrandSelectionDirections.ToNovoConsent(
                    results = fragment.scanResults,
                    insulinPen = fragment.penInfo,
                    insulinType = fragment.insulinType,
                    insulinBrand = fragment.insulinBrand,
                )
            )
    }
}
