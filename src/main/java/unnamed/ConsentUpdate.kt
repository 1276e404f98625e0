package unnamed

/**
 * One consent answer to send to the account service: whether the user accepted the agreement of
 * the given type.
 */
class ConsentUpdate(@JvmField val consent: Boolean, @JvmField val type: AgreementType)
