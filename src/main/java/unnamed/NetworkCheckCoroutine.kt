package unnamed

import android.app.Activity
import com.torvodor.app.network.NetworkService
import kotlinx.coroutines.CoroutineScope

/**
 * Checks that the account service can be reached, by fetching the user's consent status (which
 * also stores the consents it holds). Answers false without a service or when the request fails.
 */
class NetworkCheckCoroutine(
    private val networkService: NetworkService?,
    private val activity: Activity
) : suspend (CoroutineScope) -> Boolean {
    /** With the continuation argument that the callers pass (always null). */
    constructor(networkService: NetworkService?, activity: Activity, continuation: kotlin.coroutines.Continuation<*>?) :
            this(networkService, activity)

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val service = networkService ?: return false
        return try {
            service.fetchConsentStatus().blockingGet() == NetworkService.ResponseStatus.SUCCESSFUL
        } catch (e: Throwable) {
            Logger2.info("%s: account service not reachable: %s", activity.localClassName, e.message)
            false
        }
    }
}
