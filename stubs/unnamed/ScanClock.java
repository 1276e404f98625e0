// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

/** The phone time of a scan (ms since the epoch): the pen's clock is read against it. */
public final class ScanClock {
    public final long timestamp;

    public ScanClock(long timestamp) {
        this.timestamp = timestamp;
    }
}
