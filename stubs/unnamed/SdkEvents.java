// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.NovoPen;
import com.novonordisk.digitalhealth.novopen.sdk.SdkError;
import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;

public final class SdkEvents {
    private SdkEvents() {
    }

    /** Told what the SDK did (with the pen concerned, or null) and the errors it met. */
    public interface Listener {
        void onAction(SdkModel.Action action, NovoPen pen);

        void onError(SdkError error);
    }
}
