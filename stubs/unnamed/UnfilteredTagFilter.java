// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

/** Lets every pen through. */
public final class UnfilteredTagFilter implements NovoPenNfcController.TagFilter {
    private final int kind;

    public UnfilteredTagFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean matches(NovoPenNfc scannedNovoPen) {
        return true;
    }
}
