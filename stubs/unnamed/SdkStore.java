// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.NovoPen;
import com.novonordisk.digitalhealth.novopen.sdk.SdkError;
import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/** The SDK state and its listeners; every change goes through dispatch. */
public final class SdkStore {
    public static final SdkStore INSTANCE = new SdkStore();

    public final SdkState state = new SdkState();
    public final List<ListenerEntry> listeners = new CopyOnWriteArrayList<>();

    private SdkStore() {
    }

    /** Runs a change of the state (the SDK runs them one after the other, on the calling thread). */
    public static void dispatch(Runnable command) {
        synchronized (INSTANCE) {
            command.run();
        }
    }

    public void setNfcState(SdkModel.NfcState nfcState) {
        state.nfcState = nfcState;
    }

    /** Tells every listener, on its executor, what was done. */
    public void notifyListeners(SdkModel.Action action, NovoPen pen) {
        for (ListenerEntry entry : listeners) {
            entry.executor.execute(() -> entry.listener.onAction(action, pen));
        }
    }

    public void postError(SdkError error) {
        Logger2.warn("[SDK] %s (%s)", error.getMessage(), error.getCode());
        for (ListenerEntry entry : listeners) {
            entry.executor.execute(() -> entry.listener.onError(error));
        }
    }

    /** A listener with the executor it is told on; two entries are the same for the same listener. */
    public static final class ListenerEntry {
        public final SdkEvents.Listener listener;
        public final Executor executor;

        public ListenerEntry(SdkEvents.Listener listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ListenerEntry && Objects.equals(((ListenerEntry) other).listener, listener);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(listener);
        }
    }
}
