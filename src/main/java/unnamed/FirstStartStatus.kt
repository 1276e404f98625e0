package unnamed

import android.content.Context

/** How far the first start of the app has come: PENDING until the research choice was made. */
enum class FirstStartStatus {
    PENDING,
    FIRST_START_II,
    /** The account was signed out and the sign-out reported to the account service. */
    FIRST_START_III
}

/** The first-start status, kept in the app's preferences under "first_start_status". */
class FirstStart(private val context: Context) {

    fun getStatus(): FirstStartStatus {
        val name = PreferenceEditors.getPreferences(context, false)?.getString(KEY_STATUS, null)
        return FirstStartStatus.values().firstOrNull { it.name == name } ?: FirstStartStatus.PENDING
    }

    fun isPending(): Boolean = getStatus() == FirstStartStatus.PENDING

    fun setStatus(status: FirstStartStatus) {
        PreferenceEditors.getEditor(context, false)?.putString(KEY_STATUS, status.name)?.apply()
    }

    companion object {
        const val KEY_STATUS = "first_start_status"
    }
}
