package unnamed;

/** The registry's app entry: the key its stored data is kept under. */
public final class AppConfig {
    private final String key;

    public AppConfig(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
