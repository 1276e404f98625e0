package unnamed

import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment

/**
 * Suspend function object holding the fragment, so the consent step can run later.
 */
class ConsentCallback(
    private val fragment: IPInsulinBrandSelectionFragment
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        yf.o(
            ConsentCallbackCoroutine(
                fragment
            )
        )
    }
}
