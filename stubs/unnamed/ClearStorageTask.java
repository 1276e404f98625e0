// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;

import java.util.ArrayList;

/** Forgets every registered pen ([kind] 1). */
public final class ClearStorageTask implements Runnable {
    private final int kind;
    private final NovoPenNfcController controller;

    public ClearStorageTask(int kind, NovoPenNfcController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void run() {
        SdkStore.dispatch(() -> {
            controller.registeredPens.clear();
            controller.store.state.registeredPens = new ArrayList<>();
            controller.store.state.unregisteredPen = null;
            controller.store.notifyListeners(SdkModel.Action.DELETING_LOCAL_STORAGE, null);
        });
    }
}
