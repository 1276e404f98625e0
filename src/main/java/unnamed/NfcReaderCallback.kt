package unnamed

import android.nfc.NfcAdapter
import android.nfc.Tag
import com.torvodor.app.ui.common.BaseActivity

/**
 * Receives the tags NFC reader mode discovers for a resumed base screen and routes them on the UI
 * thread (reader mode calls back on a binder thread).
 */
class NfcReaderCallback(private val activity: BaseActivity) : NfcAdapter.ReaderCallback {
    override fun onTagDiscovered(tag: Tag) {
        Logger2.info("[NFC] Tag discovered: %s", tag)
        activity.runOnUiThread { activity.routeNfcTag(tag, false) }
    }
}
