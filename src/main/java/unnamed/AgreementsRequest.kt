package unnamed

import android.app.Activity
import com.torvodor.app.core.App
import kotlinx.coroutines.CoroutineScope

/**
 * The agreements the user still has to accept after signing in: those of the country not accepted
 * in their current version. With accountConsents, the HIPAA and research consents are also due
 * when the account holds no answer to them, even if they were accepted on this phone without an
 * account.
 */
class AgreementsRequest(
    private val activity: Activity,
    private val accountConsents: Boolean
) : suspend (CoroutineScope) -> List<Agreement> {
    /** With the continuation argument that the callers pass (always null). */
    constructor(activity: Activity, accountConsents: Boolean, continuation: kotlin.coroutines.Continuation<*>?) :
            this(activity, accountConsents)

    override suspend fun invoke(scope: CoroutineScope): List<Agreement> {
        val component = App.appComponent
        val repository = component.accountRepositoryProvider.get()
        return component.agreementsProvider.get().filter { agreement ->
            val answeredByAccount = when (agreement.type) {
                AgreementType.HIPAA -> repository.hipaaConsent.get() != -1L
                AgreementType.REAL_WORLD_EVIDENCE -> repository.rweConsent.get() != -1L
                else -> true
            }
            !agreement.isAccepted(activity) || (accountConsents && !answeredByAccount)
        }
    }
}
