package unnamed;

/** The encoding of the payloads kept in the event store. */
public final class StoreEncoding {
    public final String name;

    public StoreEncoding(String name) {
        this.name = name;
    }
}
