/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

/** Told the outcome of one licence check. */
public interface LicenseCheckerCallback {
    int ERROR_CHECK_IN_PROGRESS = 4;
    int ERROR_MISSING_PERMISSION = 6;

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
