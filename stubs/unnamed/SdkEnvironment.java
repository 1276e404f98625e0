// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

/** Holds the SDK services; made on first use. */
public final class SdkEnvironment {
    public static SdkEnvironment INSTANCE;

    /** The SdkServices of the SDK. */
    public final Object services = new SdkServices();

    private SdkEnvironment() {
    }

    public static synchronized void ensureInitialized() {
        if (INSTANCE == null) {
            INSTANCE = new SdkEnvironment();
        }
    }
}
