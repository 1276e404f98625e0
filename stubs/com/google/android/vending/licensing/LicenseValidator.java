/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

/**
 * One pending licence check: turns the server's answer into the policy's decision and tells the
 * callback. Only a "not licensed" answer is understood; any other answer, which would need a
 * signature the stand-in server never makes, counts as not licensed too.
 */
public class LicenseValidator {
    private final Policy mPolicy;
    private final DeviceLimiter mDeviceLimiter;
    private final LicenseCheckerCallback mCallback;
    private final int mNonce;
    private final String mPackageName;
    private final String mVersionCode;

    public LicenseValidator(Policy policy, DeviceLimiter deviceLimiter, LicenseCheckerCallback callback, int nonce, String packageName, String versionCode) {
        mPolicy = policy;
        mDeviceLimiter = deviceLimiter;
        mCallback = callback;
        mNonce = nonce;
        mPackageName = packageName;
        mVersionCode = versionCode;
    }

    public LicenseCheckerCallback getCallback() {
        return mCallback;
    }

    public int getNonce() {
        return mNonce;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void verify(int responseCode, String signedData, String signature) {
        ResponseData data = new ResponseData();
        data.responseCode = responseCode;
        data.nonce = mNonce;
        data.packageName = mPackageName;
        data.versionCode = mVersionCode;
        data.timestamp = System.currentTimeMillis();
        // Without a signature nothing here can be trusted as licensed.
        mPolicy.processServerResponse(Policy.NOT_LICENSED, data);
        mCallback.dontAllow(Policy.NOT_LICENSED);
    }
}
