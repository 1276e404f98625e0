package unnamed;

/** Holds the listener types of the event pipeline. */
public final class ListenerHolder {
    private ListenerHolder() {
    }

    /** Told of each event. */
    public interface Listener {
        void onEvent(ListenerEvent event);
    }
}
