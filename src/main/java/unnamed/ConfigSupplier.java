/*
 * Supplies one of two objects by kind: kind 0 builds a privacy-notice Agreement from string
 * resources, and any other kind builds a new AlarmNotifier, after casting owner to the matching
 * type.
 */
package unnamed;

import com.freestylelibre.app.es.R;

public final class ConfigSupplier implements ResetCallbackHolder {
    public final int kind;
    public final Object owner;

    public ConfigSupplier(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                ((ActivityContext) owner).getClass();
                return new Agreement(AgreementType.PRIVACY_NOTICE, R.string.privacyNoticeTitle, R.string.agreementUpdated_privacyNotice, R.string.agreementCheckbox_privacyNotice);
            default:
                ((NotifierModule) owner).getClass();
                return new AlarmNotifier();
        }
    }


}
