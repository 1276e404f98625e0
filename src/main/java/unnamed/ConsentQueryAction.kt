package unnamed

import com.torvodor.app.ui.common.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date

/**
 * The daily agreement check's second step after an app update: the account service is asked once
 * for the user's consent status (the flag "query_for_consent_status" is cleared), whose answer
 * gives the consent statuses; then the privacy notice's version is checked as usual.
 */
class ConsentQueryAction(
    private val activity: BaseActivity,
    private val checkTime: Date
) : (io.reactivex.Single<Int>) -> Boolean {
    override fun invoke(privacy: io.reactivex.Single<Int>): Boolean {
        PreferenceEditors.getEditor(activity, false)?.putBoolean("query_for_consent_status", false)?.apply()
        val service = activity.networkStatus?.get()
        if (service != null) {
            activity.disposables.add(
                service.fetchConsentStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { status ->
                            Logger2.info("Consent status from the account service: %s", status)
                            ConsentStatusHandler.storeConsentStatuses(activity)
                        },
                        { error -> Logger2.warn("Consent status query failed: %s", error.message) }
                    )
            )
        }
        return activity.checkConsentStatus(checkTime, privacy)
    }
}
