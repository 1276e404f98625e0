/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

import android.os.RemoteException;

/** The licence server as the checker talks to it. */
public interface ILicensingService {
    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;
}
