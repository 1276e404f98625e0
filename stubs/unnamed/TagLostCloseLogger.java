// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import java.io.IOException;

/** Logs that the pen reader could not be closed after the tag was lost. */
public final class TagLostCloseLogger implements Runnable {
    private final int kind;
    private final IOException error;

    public TagLostCloseLogger(int kind, IOException error) {
        this.kind = kind;
        this.error = error;
    }

    @Override
    public void run() {
        Logger2.warn("[SDK] Could not close the pen reader after the tag was lost: %s", error);
    }
}
