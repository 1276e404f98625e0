/*
 * Back-press handler for the insulin pen scan result screen. It keeps the callback enabled, stops
 * any scan that is still active through ScanHost, then navigates up from the fragment.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.torvodor.app.ui.insulinpens.scanresult.IPScanResultFragment

class BackPressDismissCallback(private val fragment: IPScanResultFragment, private val scanningFragment: IPScanResultFragment) : (OnBackPressedCallback)->Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        callback.isEnabled = true
        // A scan is stopped only when activeScanner() returns non-null, so pressing back with no
        // scan running goes straight to navigation.
        if (scanningFragment.activeScanner() != null) {
            ScanHost.stopScanning(scanningFragment)
        }
        fragment.findNavController().navigateUp()
    }
}
