package unnamed

import com.torvodor.app.ui.account.AccountLoginActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

private const val TAG = "performNetworkRequest"

/**
 * Performs the login network request and invokes success or error handling.
 */
suspend fun performNetworkRequest(
    activity: AccountLoginActivity,
    loginValidation: AccountLoginActivity.LoginValidation,
    apiCall: suspend () -> Boolean,
    retryMode: Int
) {
    val progressDialog = loginValidation.signInDialog
    val onFailure: ((Throwable?) -> Unit)? = LoginErrorHandler(activity, loginValidation, retryMode)
    Logger.tag(TAG).log("----------")
    Logger.tag(TAG).log("About to perform a network request")
    Logger.tag(TAG).log("\t\tLocation: ${activity.localClassName}")
    Logger.tag(TAG).log("\t\tName: Login")
    // runCatching turns any failure of the call on the background dispatcher, other than
    // cancellation, into a failed result instead of throwing here.
    val jobOutcome = runCatching {
        withContext(CoroutineDispatchers.background) {
            apiCall()
        }
    }
    jobOutcome.exceptionOrNull()?.let { if (it is CancellationException) throw it }
    val value = jobOutcome.getOrNull()
    Logger.tag(TAG).log("Network request result: $value")
    // The progress dialog is dismissed on every outcome, before the result is handled.
    progressDialog?.safeDismiss("CoroutineUtils.performNetworkRequest()")
    Logger.tag(TAG).log("Dismissed the progress dialog")
    val result = (value as? Boolean) ?: false
    Logger.tag(TAG).log("The result as a boolean: $result")
    // Only a failed call reaches this branch. A call that returned false takes the else side and
    // simply does not finish login.
    if (value == null && !result) {
        Logger.tag(TAG).log("Request was NOT successful; invoking onFailure() or handling error")
        onFailure?.invoke(jobOutcome.exceptionOrNull())
            ?: ErrorDialogHelper.showRequestError(activity, jobOutcome.exceptionOrNull(), null)
    } else {
        Logger.tag(TAG).log("Request was successful; invoking onSuccess()")
        // Only a true result finishes login.
        if (value == true) {
            Logger.log("finishing login")
            activity.resolvePostLoginIntent()
        }
    }
    Logger.tag(TAG).log("Done with performNetworkRequest()")
    Logger.tag(TAG).log("----------")
}

/**
 * The login request as the block the login screen launches: runs performNetworkRequest with the
 * login action that loginAction holds when the block starts. The continuation argument that the
 * caller passes (always null) is not used.
 */
class LoginRequestCoroutine(
    private val activity: AccountLoginActivity,
    private val loginValidation: AccountLoginActivity.LoginValidation,
    private val loginAction: kotlin.jvm.internal.Ref.ObjectRef<Any>,
    private val retryMode: Int,
    continuation: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        performNetworkRequest(activity, loginValidation, loginAction.element as suspend () -> Boolean, retryMode)
    }
}
