/*
 * Stand-in for the app store licensing library, which is not available from a package registry.
 * Written from the calls the app makes; only those members exist. Its licence server (see
 * LicensingServiceStandIn) always refuses: nothing passes the check.
 */
package com.google.android.vending.licensing;

/** The signed data of a licence answer; the stand-in server sends none. */
public class ResponseData {
    public int responseCode;
    public int nonce;
    public String packageName;
    public String versionCode;
    public long timestamp;
}
