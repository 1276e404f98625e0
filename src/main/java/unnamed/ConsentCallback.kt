/*
 * Wraps the brand selection fragment in a no-argument suspend function that, when invoked, runs
 * ConsentCallbackCoroutine inside a fresh coroutine scope.
 */
package unnamed

import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment
import kotlinx.coroutines.coroutineScope

class ConsentCallback(
    private val fragment: IPInsulinBrandSelectionFragment
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        coroutineScope(
            ConsentCallbackCoroutine(
                fragment
            )
        )
    }
}
