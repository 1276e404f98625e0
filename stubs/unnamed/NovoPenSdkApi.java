// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import android.nfc.Tag;

import java.util.List;

/** What the SDK offers the app: reading pens from tags, the pens registered, listeners. */
public interface NovoPenSdkApi {
    void registerPen();

    void reloadRegisteredNovoPens();

    /** Reads the pen on the tag, merges it with the registered pen of its system id and saves it. */
    void onTagDetected(Tag t, List<Long> developmentSystemIds, long timestamp);

    /** Reads the pen on the tag and announces it, saving nothing. */
    void onTagDetectedUnfiltered(Tag t, long timestamp);

    void addListener(SdkEvents.Listener callback);

    void clearLocalStorage();

    void removeListener(SdkEvents.Listener callback);
}
