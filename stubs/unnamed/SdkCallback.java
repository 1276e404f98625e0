// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;

/**
 * Work the SDK runs after another step; [kind] picks it. 3: a pen was registered (target: the
 * controller): it is no longer the unregistered pen and listeners are told. 4: the reader could
 * not be closed (target: the IOException). 5: a scan failed for an unknown reason (target: the
 * exception).
 */
public final class SdkCallback implements Runnable {
    private final int kind;
    private final Object target;

    public SdkCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                NovoPenNfcController controller = (NovoPenNfcController) target;
                SdkStore.dispatch(() -> {
                    Object pen = controller.store.state.unregisteredPen;
                    controller.store.state.unregisteredPen = null;
                    controller.store.notifyListeners(SdkModel.Action.NOVO_PEN_SAVED,
                            (com.novonordisk.digitalhealth.novopen.sdk.NovoPen) pen);
                });
                break;
            }
            case 4:
                Logger2.warn("[SDK] Could not close the pen reader: %s", target);
                break;
            case 5:
                Logger2.error((Throwable) target, "[SDK] Pen scan failed");
                break;
            default:
                break;
        }
    }
}
