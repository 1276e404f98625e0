// Stand-in for the pen maker's SDK (a device; not served by any registry): one entry of a pen's
// dose log.
package com.novonordisk.digitalhealth.novopen.sdk.nfc;

public final class DoseRecord {
    /** Number of the entry in the pen's log. */
    public final int logNumber;
    /** Time of the dose on the phone's clock (ms since the epoch). */
    public final long time;
    /** Amount in insulin units. */
    public final float units;
    /** The pen's status bits for the dose. */
    public final int statusFlags;

    public DoseRecord(int logNumber, long time, float units, int statusFlags) {
        this.logNumber = logNumber;
        this.time = time;
        this.units = units;
        this.statusFlags = statusFlags;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DoseRecord && ((DoseRecord) other).logNumber == logNumber;
    }

    @Override
    public int hashCode() {
        return logNumber;
    }
}
