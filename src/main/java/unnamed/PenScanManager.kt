package unnamed

import com.torvodor.app.ui.common.BaseActivity

/**
 * Keeps the state of pen scans shared by all screens. reset() runs before each new NFC tag is
 * handled: results of an earlier pen scan that were waiting to be shown are dropped.
 */
class PenScanManager {
    fun reset() {
        Logger2.debug("[NFC] Resetting pen scan state")
        BaseActivity.pendingPenScan = false
        BaseActivity.pendingPenScanResults = null
    }
}
