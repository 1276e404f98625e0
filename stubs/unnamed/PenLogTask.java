// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

/** Logs a pen read ([kind] 3). */
public final class PenLogTask implements Runnable {
    private final int kind;
    private final NovoPenNfc pen;

    public PenLogTask(int kind, NovoPenNfc pen) {
        this.kind = kind;
        this.pen = pen;
    }

    @Override
    public void run() {
        Logger2.debug("[SDK] Read %s", pen);
    }
}
