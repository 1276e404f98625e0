package unnamed;

/** Owns the {@link SyncManager} that its deferred calls ask for a sync. */
public class SyncOwner {
    public final SyncManager syncManager;

    public SyncOwner(SyncManager syncManager) {
        this.syncManager = syncManager;
    }
}
