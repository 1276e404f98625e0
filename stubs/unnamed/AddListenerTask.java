// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import java.util.concurrent.Executor;

/** Adds a listener to the store, to be told on the executor ([kind] 1). */
public final class AddListenerTask implements Runnable {
    private final int kind;
    private final SdkStore store;
    private final SdkEvents.Listener listener;
    private final Executor executor;

    public AddListenerTask(int kind, SdkStore store, SdkEvents.Listener listener, Executor executor) {
        this.kind = kind;
        this.store = store;
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public void run() {
        SdkStore.ListenerEntry entry = new SdkStore.ListenerEntry(listener, executor);
        if (!store.listeners.contains(entry)) {
            store.listeners.add(entry);
        }
    }
}
