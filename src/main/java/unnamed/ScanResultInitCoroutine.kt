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

        fragment.viewModel.penId.k(fragment.args.value.penId)

        // Name and icon are set only for a Bluetooth device, and the icon only when it is
        // non-null.
        fragment.args.value.bluetoothDevice?.let { pen ->
            fragment.viewModel.penName.k(pen.name)
            pen.icon(fragment.requireContext())?.let { icon ->
                fragment.viewModel.penIcon.k(icon)
            }
        }

        fragment.binding.actionButton.setOnClickListener(fragment.clickListener)
    }
}
