package unnamed

import com.torvodor.app.core.App
import com.torvodor.app.ui.common.BaseActivity
import io.reactivex.functions.Consumer
import java.util.Date

/**
 * Gets the latest version of the privacy notice (the last step of the daily agreement check);
 * [kind] picks the handling. 0: the version is recorded like the terms' one, and the check is
 * marked done at [checkTime], so the next one runs a day later, and the consent statuses are stored.
 */
class ConsentStatusHandler(
    private val kind: Int,
    private val activity: BaseActivity,
    private val checkTime: Date
) : Consumer<Int> {
    override fun accept(privacyVersion: Int) {
        when (kind) {
            0 -> {
                ConsentDocumentsHandler.recordLatestVersion(activity, AgreementType.PRIVACY_NOTICE, privacyVersion)
                activity.lastAgreementCheckTime.set(checkTime.time)
                storeConsentStatuses(activity)
            }
        }
    }

    companion object {
        /**
         * The HIPAA and research statuses that the resume check reads, from the consent values the
         * account service gave for the user (-1 unanswered, 0 declined, else the time of acceptance).
         */
        @JvmStatic
        fun storeConsentStatuses(activity: BaseActivity) {
            AppPreferences.setHipaaAcceptanceStatus(activity, ConsentState.fromValue(App.appComponent.hipaaConsentTimeProvider.get().get()), activity.analytics)
            AppPreferences.setRweAcceptanceStatus(activity, ConsentState.fromValue(App.appComponent.rweConsentTimeProvider.get().get()), activity.analytics)
        }
    }
}
