package unnamed;

/** Information about the device kept with the app's data (written out as JSON). */
public final class StoredDeviceInfo {
    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    public final Object info;

    public StoredDeviceInfo(Object info) {
        this.info = info;
    }
}
