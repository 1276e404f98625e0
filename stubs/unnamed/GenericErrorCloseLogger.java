// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import java.io.IOException;

/** Logs that the pen reader could not be closed after an unknown error. */
public final class GenericErrorCloseLogger implements Runnable {
    private final IOException error;
    private final int kind;

    public GenericErrorCloseLogger(IOException error, int kind) {
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        Logger2.warn("[SDK] Could not close the pen reader after an unknown error: %s", error);
    }
}
