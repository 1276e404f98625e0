package unnamed;

/** An event handed to ListenerHolder.Listener instances: a name and an optional payload. */
public final class ListenerEvent {
    public final String name;
    public final Object payload;

    public ListenerEvent(String name, Object payload) {
        this.name = name;
        this.payload = payload;
    }
}
