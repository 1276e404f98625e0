// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;

import java.util.concurrent.Executor;

/** Where the SDK runs its work and tells its listeners. */
public final class SdkServices {
    public final ActionRunner actionRunner = new ActionRunner();
    public final CallbackExecutor callbackExecutor = new CallbackExecutor();

    /** Runs the SDK actions one after the other, on the calling thread. */
    public static final class ActionRunner {
        public synchronized void submit(SdkModel.Action action, Runnable task) {
            Logger2.debug("[SDK] %s", action);
            task.run();
        }
    }

    /** Tells listeners on the thread the SDK work runs on. */
    public static final class CallbackExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }
}
