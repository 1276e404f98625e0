/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

/** Puts no limit on devices: every device counts as allowed. */
public class NullDeviceLimiter implements DeviceLimiter {
    @Override
    public int isDeviceAllowed(String userId) {
        return Policy.LICENSED;
    }
}
