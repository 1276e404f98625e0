package unnamed

/**
 * Each agreement is identified by the string key it carries.
 */
enum class AgreementType(
    val key: String
) {
    REAL_WORLD_EVIDENCE("realWorldEvidence"),
    HIPAA("hipaa"),
    NOVO_PRODUCT_SHARING("novoProductSharing"),
    TERMS_OF_USE("termsOfUse"),
    PRIVACY_NOTICE("privacyNotice");

    companion object {
        /** The research (real-world evidence) agreement, under the short name most callers use. */
        @JvmField
        val RWE = REAL_WORLD_EVIDENCE
    }
}
