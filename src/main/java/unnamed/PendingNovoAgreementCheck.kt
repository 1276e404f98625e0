package unnamed

import android.app.Activity

class PendingNovoAgreementCheck(
    val activity: Activity
) {

    // The pending value is only consulted once it has been set at least once
    suspend fun hasPendingNovoAgreement(): Boolean {
        if (IntentFactory.getPreferences(activity, false)?.getBoolean("has_set_pending_novo_consent", false) == true) {
            // Once set, a missing stored value or missing preferences counts as still pending.
            return IntentFactory.getPreferences(activity, false)?.getBoolean("pending_novo_consent", true) ?: true
        }
        return false
    }
}
