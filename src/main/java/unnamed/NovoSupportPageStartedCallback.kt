/*
 * A page-started callback for the Novo support screen that ignores both flags and always navigates
 * up.
 */
package unnamed

import androidx.navigation.fragment.findNavController
import com.torvodor.app.ui.insulinpens.penlist.settings.IPContactNovoPenSupportFragment

class NovoSupportPageStartedCallback(private val fragment: IPContactNovoPenSupportFragment) :
    (Boolean, Boolean) -> Unit {
    override fun invoke(firstLoad: Boolean, displayOverlay: Boolean) {
        fragment.findNavController().navigateUp()
    }
}
