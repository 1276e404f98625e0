// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK storage of pens; [kind] picks the work. 0: loads the registered pens into the state and
 * tells listeners the given action. 1: saves the pen (replacing the one of the same system id),
 * reloads the registered pens, then runs the callback.
 */
public final class PenStorageTask implements Runnable {
    private final NovoPenNfcController controller;
    private final SdkModel.Action action;
    private final NovoPenNfc pen;
    private final Runnable callback;
    private final int kind;

    public PenStorageTask(NovoPenNfcController controller, SdkModel.Action action, NovoPenNfc pen, int kind) {
        this.controller = controller;
        this.action = action;
        this.pen = pen;
        this.callback = null;
        this.kind = kind;
    }

    public PenStorageTask(NovoPenNfcController controller, NovoPenNfc pen, Runnable callback, int kind) {
        this.controller = controller;
        this.action = SdkModel.Action.SAVING_NOVO_PEN;
        this.pen = pen;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            SdkStore.dispatch(() -> {
                controller.registeredPens.put(pen.getSystemId(), pen);
                load();
            });
            if (callback != null) {
                callback.run();
            }
        } else {
            SdkStore.dispatch(() -> {
                load();
                controller.store.notifyListeners(action, pen);
            });
        }
    }

    private void load() {
        List<NovoPenNfc> pens = new ArrayList<>();
        for (Object registered : controller.registeredPens.all()) {
            pens.add((NovoPenNfc) registered);
        }
        controller.store.state.registeredPens = pens;
        controller.store.state.pensLoaded = true;
    }
}
