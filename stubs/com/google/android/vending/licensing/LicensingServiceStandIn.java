/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

/**
 * Stand-in for the store's licence server. It answers every check with "not licensed" and signs
 * nothing, so no answer can ever pass as licensed.
 */
public final class LicensingServiceStandIn implements ILicensingService {
    /** The server's answer code for an app the user holds no licence for. */
    public static final int NOT_LICENSED = 0x1;

    @Override
    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
        listener.verifyLicense(NOT_LICENSED, null, null);
    }
}
