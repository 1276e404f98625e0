// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.util.function.Predicate;

/** Matches the pens of one system id ([kind] 1). */
public final class SystemIdPredicate implements Predicate<NovoPenNfc> {
    private final int kind;
    private final long systemId;

    public SystemIdPredicate(int kind, long systemId) {
        this.kind = kind;
        this.systemId = systemId;
    }

    @Override
    public boolean test(NovoPenNfc pen) {
        return pen.getSystemId() == systemId;
    }
}
