/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

/** Receives the licence server's answer to one check. */
public interface ILicenseResultListener {
    void verifyLicense(int responseCode, String signedData, String signature);
}
