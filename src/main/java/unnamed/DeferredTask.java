/*
 * Runs one of two deferred jobs, chosen by kind, with up to three untyped arguments that run casts
 * back to their types. Kind 0 executes a pending call, and any other kind delivers an HTTP result
 * to a callback.
 */
package unnamed;

import java.io.IOException;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DeferredTask(int kind, Object arg1, Object arg2, Object arg3) {
        this.kind = kind;
        this.first = arg1;
        this.second = arg2;
        this.third = arg3;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CallDispatcher dispatcher = (CallDispatcher) first;
                PendingCall call = (PendingCall) second;
                CallListener callback = (CallListener) third;
                call.execute();
                throw null;
            default:
                final ExecutorCallFactory.ExecutorCall.ResponseDelivery delivery = (ExecutorCallFactory.ExecutorCall.ResponseDelivery) first;
                HttpCallback callback2 = (HttpCallback) second;
                final HttpResponse response = (HttpResponse) third;
                // A canceled delegate turns even a received response into onFailure with an
                // IOException, so the callback never sees a response for a canceled call.
                if (delivery.outer.delegate.isCanceled()) {
                    callback2.onFailure(delivery.outer, new IOException("Canceled"));
                } else {
                    callback2.onResponse(delivery.outer, response);
                }
        }
    }

}
