package unnamed;

/** Runs the synchronisation it is asked for. */
public interface SyncManager {
    void requestSync();
}
