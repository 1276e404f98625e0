// Stand-in for the pen maker's SDK (a device; not served by any registry): a pen as the SDK knows it.
package com.novonordisk.digitalhealth.novopen.sdk;

import com.novonordisk.digitalhealth.novopen.sdk.nfc.DoseRecord;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenConfigurationImpl;

import java.util.List;

/** A pen: its identity, its configuration, its colour and its dose log (newest first). */
public interface NovoPen {
    /** Unique per pen. */
    long getSystemId();

    String getSerialNumber();

    NovoPenConfigurationImpl getNovoPenConfiguration();

    /** The colour of the pen (a constant name: BLUE, RED, SILVER). */
    String getColor();

    List<DoseRecord> getDoses();
}
