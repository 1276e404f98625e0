package unnamed

import com.torvodor.app.BuildConfig
import com.torvodor.app.core.App

/**
 * What runs once after the app was updated; [kind] picks it. 0: the running version is stored as
 * the previous one, and the next daily agreement check also asks the account service for the
 * user's consent status ("query_for_consent_status").
 */
class AppUpdateAction(private val kind: Int, private val app: App) : (App) -> Unit {
    override fun invoke(target: App) {
        when (kind) {
            0 -> {
                Logger2.info("doOnAppUpdate: %s", BuildConfig.VERSION_NAME)
                PreferenceEditors.getEditor(target, false)
                    ?.putString("previous_app_version_name", BuildConfig.VERSION_NAME)
                    ?.putInt("previous_app_version_code", BuildConfig.VERSION_CODE)
                    ?.putBoolean("query_for_consent_status", true)
                    ?.apply()
            }
        }
    }
}
