package unnamed

import androidx.lifecycle.lifecycleScope
import com.torvodor.app.core.App
import com.torvodor.app.ui.account.AccountLoginActivity
import unnamed.ActivationException.ActivationErrorType

/**
 * The login action: authenticates the typed e-mail address and password with the account
 * service. forceReset makes this phone the account's active device; changeUser wipes the previous
 * user's data. A different e-mail address than the account signed in on this phone, without
 * changeUser, fails with USER_CHANGE_DEVICE so the user confirms the change first. Returns
 * whether the service gave a user token.
 */
class LoginCancelActionCoroutine(
    private val activity: AccountLoginActivity,
    private val validation: AccountLoginActivity.LoginValidation,
    private val forceReset: Boolean,
    private val changeUser: Boolean,
    private val isSignIn: Boolean
) : suspend () -> Boolean {
    /** With the continuation argument that the callers pass (always null). */
    constructor(
        activity: AccountLoginActivity,
        validation: AccountLoginActivity.LoginValidation,
        forceReset: Boolean,
        changeUser: Boolean,
        isSignIn: Boolean,
        continuation: kotlin.coroutines.Continuation<*>?
    ) : this(activity, validation, forceReset, changeUser, isSignIn)

    override suspend fun invoke(): Boolean {
        val service = activity.networkService ?: return false
        val repository = App.appComponent.accountRepositoryProvider.get()
        val previousEmail = repository.email.get()
        if (!changeUser && repository.accountId.isSet() && previousEmail != null &&
            !previousEmail.equals(validation.trimmedEmail, ignoreCase = true)
        ) {
            Logger2.info("A different user is signing in")
            throw ActivationException(ActivationErrorType.USER_CHANGE_DEVICE)
        }
        val signedIn = service.authenticate(
            activity.lifecycleScope,
            activity,
            validation.trimmedEmail,
            validation.trimmedPassword,
            forceReset,
            changeUser,
            isSignIn
        ).blockingGet()
        if (signedIn) {
            activity.savedEmailPreference?.set(validation.trimmedEmail)
        }
        return signedIn
    }
}
