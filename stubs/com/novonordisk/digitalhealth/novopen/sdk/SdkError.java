// Stand-in for the pen maker's SDK (a device; not served by any registry): an error the SDK reports.
package com.novonordisk.digitalhealth.novopen.sdk;

public class SdkError extends Exception {
    public enum Code {
        REGISTERED_NOVO_PENS_NOT_LOADED,
        ALREADY_REGISTERED,
        FILTER_DOES_NOT_MATCH,
        TAG_LOST,
        APDU_EXCEPTION,
        PEN_NOT_SUPPORTED,
        UNKNOWN
    }

    private final Code code;

    public SdkError(String message, Throwable cause, Code code) {
        super(message, cause);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
