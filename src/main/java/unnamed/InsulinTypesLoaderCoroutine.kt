package unnamed

import androidx.navigation.fragment.findNavController
import com.torvodor.app.ui.insulinpens.selection.pen.IPSelectionFragment

/**
 * Types are copied into an array once at setup, so every click sends that same snapshot.
 */
suspend fun IPSelectionFragment.setupInsulinTypes() {
    // Load the available insulin types
    val types = viewModel.loadInsulinTypes().toList().toTypedArray()

    // Confirm the selected pen on click
    setClickListener(buttonBlue) {
        Logger.info("Selected pen: $selectedPen")
        AppPreferences.saveSelectedPen(context, selectedPen)
        findNavController().navigate(PenSelectionDirections.PenConfirmed(selectedPen, types))
    }
}
