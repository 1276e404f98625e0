// Stand-in for the pen maker's SDK (a device; not served by any registry): the SDK's actions and
// NFC states.
package com.novonordisk.digitalhealth.novopen.sdk;

public final class SdkModel {
    private SdkModel() {
    }

    /** What the SDK is doing or has just done; listeners get the action with the pen concerned. */
    public enum Action {
        LOADING_REGISTERED_NOVO_PENS,
        REGISTERED_NOVO_PENS_LOADED,
        SAVING_NOVO_PEN,
        NOVO_PEN_SAVED,
        NOVO_PEN_DISCOVERED,
        DELETING_LOCAL_STORAGE
    }

    public enum NfcState {
        LISTENING,
        CONNECTED
    }
}
