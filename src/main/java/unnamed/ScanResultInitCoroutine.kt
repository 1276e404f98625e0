package unnamed

import androidx.activity.addCallback
import com.torvodor.app.ui.insulinpens.scanresult.IPScanResultFragment

class ScanResultInitCoroutine(private val fragment: IPScanResultFragment) {
    suspend operator fun invoke() {
        // Skipped when there is no scan host, and then no back callback is added either.
        fragment.scanHost()?.register(fragment)

        // back press callback
        fragment.scanHost()?.onBackPressedDispatcher?.let {
            // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
            it.addCallback(fragment.viewLifecycleOwner, onBackPressed = BackPressDismissCallback(fragment, fragment))
        }

        fragment.scanResultViewModel.penId.value = fragment.args.penScanResults?.penData?.serialNumber

        // Name and icon are set only for a picked pen model, and the icon only when it is
        // non-null.
        fragment.args.selectedPen?.let { pen ->
            fragment.scanResultViewModel.penName.value = pen.series
            pen.getPenImage(fragment.requireContext())?.let { icon ->
                fragment.scanResultViewModel.penIcon.value = icon
            }
        }
        fragment.binding.executePendingBindings()

        fragment.binding.actionButton.setOnClickListener(fragment.clickListener)
    }
}
