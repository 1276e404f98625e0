package unnamed

import android.app.Activity
import com.torvodor.app.core.App
import com.torvodor.app.network.NetworkService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Account checks run from coroutines. */
object CoroutineUtils {

    /**
     * Whether the pen data-sharing consent should be asked for after a login: the pen feature is
     * on, the account service could be asked for the account's consents, and the account holds no
     * answer to it.
     */
    @JvmStatic
    suspend fun checkNovoConsent(networkService: NetworkService, activity: Activity): Boolean {
        if (!App.featureFlags.isEnabled(FeatureFlag.InsulinPenFeature)) {
            return false
        }
        val status = withContext(Dispatchers.IO) {
            runCatching { networkService.fetchConsentStatus().blockingGet() }.getOrNull()
        }
        val answer = App.appComponent.accountRepositoryProvider.get().novoConsent.get()
        Logger2.debug("%s: consent status %s, pen consent %s", activity.localClassName, status, answer)
        return status == NetworkService.ResponseStatus.SUCCESSFUL && answer == -1L
    }
}
