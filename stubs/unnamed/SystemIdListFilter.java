// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.util.List;

/** Lets through the pens whose system id is listed; no list, or an empty one, lets every pen through. */
public final class SystemIdListFilter implements NovoPenNfcController.TagFilter {
    private final int kind;
    private final List<Long> systemIds;

    public SystemIdListFilter(int kind, List<Long> systemIds) {
        this.kind = kind;
        this.systemIds = systemIds;
    }

    @Override
    public boolean matches(NovoPenNfc scannedNovoPen) {
        return systemIds == null || systemIds.isEmpty() || systemIds.contains(scannedNovoPen.getSystemId());
    }
}
