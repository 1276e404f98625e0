package unnamed

/** Decides whether an optional consent (HIPAA authorisation, research) is to be asked for. */
object ConsentPolicy {

    /**
     * Asked when the consent's feature is on in the documents' switches and the user has not
     * accepted it (unanswered or declined, as ConsentState.fromValue reads the answer time).
     */
    @JvmStatic
    fun showConsentIfNeeded(name: String, answerTime: MutableValue<Long>?, documents: ConsentDocuments, option: FeatureFlag): Boolean {
        val enabled = documents.isEnabled(option)
        val answered = answerTime != null && ConsentState.fromValue(answerTime.get()) == ConsentState.ACCEPTED
        Logger2.debug("Consent %s: feature %s on=%s, answered=%s", name, option, enabled, answered)
        return enabled && !answered
    }
}
