// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

/** Run once a scanned pen is saved ([kind] 1): listeners are told, with the pen. */
public final class SaveCallback implements Runnable {
    private final int kind;
    private final NovoPenNfcController controller;
    private final NovoPenNfc pen;

    public SaveCallback(int kind, NovoPenNfcController controller, NovoPenNfc pen) {
        this.kind = kind;
        this.controller = controller;
        this.pen = pen;
    }

    @Override
    public void run() {
        SdkStore.dispatch(() -> controller.store.notifyListeners(SdkModel.Action.NOVO_PEN_SAVED, pen));
    }
}
