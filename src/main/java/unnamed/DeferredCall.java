/*
 * Each run asks the owner's sync manager to request a sync; nothing else happens.
 */
package unnamed;

public final class DeferredCall implements Runnable {
    public final SyncOwner owner;

    public DeferredCall(SyncOwner baseSyncManager, boolean omitSync) {
        this.owner = baseSyncManager;
    }

    @Override
    public final void run() {
        owner.syncManager.requestSync();
    }
}
