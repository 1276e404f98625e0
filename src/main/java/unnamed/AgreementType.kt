package unnamed

/**
 * Each agreement is identified by the string key it carries.
 */
enum class AgreementType(
    val key: String
) {
    REAL_WORLD_EVIDENCE("realWorldEvidence"),
    HIPAA("hipaa"),
    NOVO_PRODUCT_SHARING("novoProductSharing")
}
