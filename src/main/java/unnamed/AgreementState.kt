package unnamed

import android.content.Context

/** Key of the flag telling that agreements still wait to be accepted. */
const val KEY_AGREEMENTS_PENDING = "agreements_pending"

/** Stores whether agreements still wait to be accepted. */
fun setAgreementsPending(context: Context?, pending: Boolean) {
    PreferenceEditors.getEditor(context, false)?.putBoolean(KEY_AGREEMENTS_PENDING, pending)?.apply()
}

/** Logs an error when the condition does not hold, and goes on. */
fun Boolean.softAssert(message: String) {
    if (!this) {
        Logger2.error("Assertion failed: %s", message)
    }
}
