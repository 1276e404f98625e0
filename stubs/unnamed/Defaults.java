// Stand-in for the local event store of the analytics transport library (not served by a registry):
// only the members the app's merged callbacks call.
package unnamed;

/** The store's default settings. */
public final class Defaults {
    public static final class Config {
        /** The most bytes the store may use. */
        public final long maxStorageSize;

        Config(long maxStorageSize) {
            this.maxStorageSize = maxStorageSize;
        }
    }

    public static final Config DEFAULT_CONFIG = new Config(10L * 1024 * 1024);

    private Defaults() {
    }
}
