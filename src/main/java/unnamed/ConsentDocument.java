package unnamed;

/** The documents the base screen's daily agreement check asks the versions of (AgreementType). */
public final class ConsentDocument {
    public static final AgreementType TERMS_OF_USE = AgreementType.TERMS_OF_USE;
    public static final AgreementType PRIVACY_NOTICE = AgreementType.PRIVACY_NOTICE;

    private ConsentDocument() {
    }
}
