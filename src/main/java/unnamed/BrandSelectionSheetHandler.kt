/*
 * On a back tap, marks the brand-selection fragment as touched and navigates up one step in its
 * navigation controller.
 */
package unnamed

import android.view.View
import com.torvodor.app.ui.insulinpens.selection.insulin.brand.IPInsulinBrandSelectionFragment

internal class BrandSelectionSheetHandler(private val fragment: IPInsulinBrandSelectionFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        fragment.hasTouched = true
        CoroutineLauncher.findNavController(fragment).navigateUp()
    }
}
