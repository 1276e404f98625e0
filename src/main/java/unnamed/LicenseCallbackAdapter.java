package unnamed;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import io.reactivex.CompletableEmitter;

/**
 * Hands the outcome of a licence check to the job's Completable: allowed completes it, "not
 * licensed" fails it with SYS_INVALID_LICENSE, and any other refusal or error fails it with
 * SYS_UNEXPECTED, which the job retries.
 */
public final class LicenseCallbackAdapter implements LicenseCheckerCallback {
    public final CompletableEmitter emitter;

    public LicenseCallbackAdapter(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void allow(int reason) {
        Logger2.tag("LicenseChecker").info("Licence allowed (%d)", reason);
        emitter.onComplete();
    }

    @Override
    public void dontAllow(int reason) {
        Logger2.tag("LicenseChecker").info("Licence refused (%d)", reason);
        ActivationException.ActivationErrorType type = reason == Policy.NOT_LICENSED
                ? ActivationException.ActivationErrorType.SYS_INVALID_LICENSE
                : ActivationException.ActivationErrorType.SYS_UNEXPECTED;
        emitter.onError(new ActivationException(type));
    }

    @Override
    public void applicationError(int errorCode) {
        Logger2.tag("LicenseChecker").error("Licence check error %d", errorCode);
        emitter.onError(new ActivationException(ActivationException.ActivationErrorType.SYS_UNEXPECTED));
    }
}
