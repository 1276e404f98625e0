/*
 * Binds the confirm action to BrandSelectionClickHandler for the fragment's view lifecycle. The
 * back action is bound to BrandSelectionSheetHandler only when consent is bypassed or the screen
 * is in logbook or half-sheet mode.
 */
package unnamed

import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment

internal class BrandSelectionListenersScope(private val brandSelectionFragment: IPInsulinBrandSelectionFragment) {

    suspend fun invokeSuspend() {
        ViewHelpers.bindClick(
            brandSelectionFragment.viewModel.confirmAction,
            brandSelectionFragment.getViewLifecycleOwner(),
            BrandSelectionClickHandler(brandSelectionFragment)
        )
        // This is the same condition as the first branch of BrandSelectionClickHandler.
        if (brandSelectionFragment.bypassConsent || brandSelectionFragment.isLogbookFlow || brandSelectionFragment.isHalfSheet) {
            ViewHelpers.bindClick(
                brandSelectionFragment.viewModel.backAction,
                brandSelectionFragment.getViewLifecycleOwner(),
                BrandSelectionSheetHandler(brandSelectionFragment)
            )
        }
    }
}
