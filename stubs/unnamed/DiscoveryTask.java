// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

/** A pen was read and not saved ([kind] 1): it becomes the unregistered pen and listeners are told. */
public final class DiscoveryTask implements Runnable {
    private final int kind;
    private final SdkStore store;
    private final NovoPenNfc pen;
    private final SdkModel.Action action;

    public DiscoveryTask(int kind, SdkStore store, NovoPenNfc pen, SdkModel.Action action) {
        this.kind = kind;
        this.store = store;
        this.pen = pen;
        this.action = action;
    }

    @Override
    public void run() {
        store.state.unregisteredPen = pen;
        store.notifyListeners(action, pen);
    }
}
