package unnamed

/** Decides whether an optional consent (HIPAA authorisation, research) is to be asked for. */
object ConsentPolicy {

    /**
     * Asked when the consent's feature is on in the documents' switches and the user has not
     * answered it yet (no answer time stored).
     */
    @JvmStatic
    fun showConsentIfNeeded(name: String, answerTime: MutableValue<Long>?, documents: ConsentDocuments, option: FeatureFlag): Boolean {
        val enabled = documents.isEnabled(option)
        val answered = answerTime?.isSet() == true
        Logger2.debug("Consent %s: feature %s on=%s, answered=%s", name, option, enabled, answered)
        return enabled && !answered
    }
}
