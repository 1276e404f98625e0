// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.util.ArrayList;
import java.util.List;

/** What the SDK knows now. */
public class SdkState {
    public boolean pensLoaded;
    /** A pen read but not registered yet (the last one announced). */
    public NovoPenNfc unregisteredPen;
    public List<NovoPenNfc> registeredPens = new ArrayList<>();
    public SdkModel.NfcState nfcState = SdkModel.NfcState.LISTENING;
}
