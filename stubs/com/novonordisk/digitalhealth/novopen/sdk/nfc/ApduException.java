// Stand-in for the pen maker's SDK (a device; not served by any registry): the pen's answer could
// not be understood.
package com.novonordisk.digitalhealth.novopen.sdk.nfc;

public class ApduException extends Exception {
    public ApduException(String message) {
        super(message);
    }
}
