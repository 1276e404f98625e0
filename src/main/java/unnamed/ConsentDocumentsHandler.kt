package unnamed

import com.torvodor.app.core.App
import com.torvodor.app.ui.common.BaseActivity
import io.reactivex.Single
import io.reactivex.functions.Consumer

/**
 * Gets the latest version of the terms of use from the document service (the daily agreement
 * check): a version newer than the accepted one is recorded to be re-offered; then [action] goes on
 * with the privacy notice's version request.
 */
class ConsentDocumentsHandler(
    private val activity: BaseActivity,
    private val action: (Single<Int>) -> Boolean,
    private val privacy: Single<Int>
) : Consumer<Int> {
    override fun accept(termsVersion: Int) {
        recordLatestVersion(activity, AgreementType.TERMS_OF_USE, termsVersion)
        action(privacy)
    }

    companion object {
        /**
         * Keeps the agreement among the pending ones while the service has a newer version than
         * the user accepted, and drops it once that version is accepted.
         */
        @JvmStatic
        fun recordLatestVersion(activity: BaseActivity, type: AgreementType, latestVersion: Int) {
            val agreement = App.appComponent.agreementOf(type)
            val accepted = agreement.getAcceptedVersion(activity)
            Logger2.info("Agreement %s: latest version %s, accepted %s", type, latestVersion, accepted)
            val pending = App.appComponent.pendingAgreementVersions
            if (latestVersion > accepted) {
                pending[agreement] = latestVersion
            } else {
                pending.remove(agreement)
            }
        }
    }
}
