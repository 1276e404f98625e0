package unnamed

import com.torvodor.app.ui.common.BaseActivity
import io.reactivex.functions.Consumer
import java.util.Date

/**
 * Gets the latest version of the privacy notice (the last step of the daily agreement check);
 * [kind] picks the handling. 0: the version is recorded like the terms' one, and the check is
 * marked done at [checkTime], so the next one runs a day later.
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
            }
        }
    }
}
