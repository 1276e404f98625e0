/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Runs licence checks against the licence server. The app queues validators in mPendingChecks
 * and binds to the service; once connected, runChecks sends them. The connected server is the
 * stand-in, which refuses every check.
 */
public class LicenseChecker implements ServiceConnection {
    public static final SecureRandom RANDOM = new SecureRandom();

    public ILicensingService mService;
    public final Policy mPolicy;
    public final Context mContext;
    public final Handler mHandler;
    public final String mPackageName;
    public final String mVersionCode;
    public final String mPublicKey;
    public final Set<LicenseValidator> mChecksInProgress = new HashSet<>();
    public final Queue<LicenseValidator> mPendingChecks = new LinkedList<>();

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mContext = context;
        mPolicy = policy;
        mPublicKey = encodedPublicKey;
        mPackageName = context.getPackageName();
        String versionCode;
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(mPackageName, 0).versionCode);
        } catch (Exception e) {
            versionCode = "";
        }
        mVersionCode = versionCode;
        HandlerThread handlerThread = new HandlerThread("background thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /** Sends every queued check to the server. */
    public synchronized void runChecks() {
        LicenseValidator validator;
        while ((validator = mPendingChecks.poll()) != null) {
            try {
                mChecksInProgress.add(validator);
                mService.checkLicense(validator.getNonce(), validator.getPackageName(), new ResultListener(validator));
            } catch (RemoteException e) {
                mChecksInProgress.remove(validator);
                handleServiceConnectionError(validator);
            }
        }
    }

    /** The server could not be reached: the policy decides on a RETRY answer. */
    public synchronized void handleServiceConnectionError(LicenseValidator validator) {
        mPolicy.processServerResponse(Policy.RETRY, null);
        if (mPolicy.allowAccess()) {
            validator.getCallback().allow(Policy.RETRY);
        } else {
            validator.getCallback().dontAllow(Policy.RETRY);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mService = new LicensingServiceStandIn();
        runChecks();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    private synchronized void finishCheck(LicenseValidator validator) {
        mChecksInProgress.remove(validator);
    }

    private final class ResultListener implements ILicenseResultListener {
        private final LicenseValidator mValidator;

        ResultListener(LicenseValidator validator) {
            mValidator = validator;
        }

        @Override
        public void verifyLicense(final int responseCode, final String signedData, final String signature) {
            mHandler.post(() -> {
                if (mChecksInProgress.contains(mValidator)) {
                    finishCheck(mValidator);
                    mValidator.verify(responseCode, signedData, signature);
                }
            });
        }
    }
}
