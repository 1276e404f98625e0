/*
 * Shows an error dialog for a failed request, picked by the ActivationException error type that
 * the throwable maps to. lastErrorType and lastErrorTime form a one-second window in which a
 * repeat of the same type is dropped before anything else runs. INTERNAL_ERROR,
 * ACCOUNT_REGION_INVALID and the fallback types get a plain alert. The two authentication types
 * and ACCOUNT_ALREADY_REGISTERED add a button that opens AccountLoginActivity. MUST_WIPE_APP_DATA
 * shows nothing; it rebuilds the app component, launches a data wipe and may run the update
 * action. A positive event code is logged before the chosen dialog, if any, is built.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.SharedPreferences
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.services.EventLogService
import com.torvodor.app.ui.account.AccountLoginActivity
import unnamed.ActivationException.ActivationErrorType.ACCOUNT_ALREADY_REGISTERED
import unnamed.ActivationException.ActivationErrorType.ACCOUNT_AUTHENTICATION_FAILED
import unnamed.ActivationException.ActivationErrorType.ACCOUNT_AUTHENTICATION_FAILED_WITHOUT_CODE
import unnamed.ActivationException.ActivationErrorType.ACCOUNT_REGION_INVALID
import unnamed.ActivationException.ActivationErrorType.INTERNAL_ERROR
import unnamed.ActivationException.ActivationErrorType.MUST_WIPE_APP_DATA
import java.util.Calendar
import unnamed.ActivationException as ActivationError
import unnamed.ActivityContextHolder as AppModule
import unnamed.ActivitySource as LoginMode
import unnamed.AppComponent as AppGraph

/**
 * Helper for displaying error messages to the user when unable to complete
 * a network request
 */
object ErrorDialogHelper {

    /**
     * Type of the last error that passed the duplicate check, including the wipe type, which
     * builds no dialog.
     */
    @JvmField
    var lastErrorType: ActivationError.ActivationErrorType? = null

    /**
     * End of the suppression window: the time of that error plus one second, not the error time
     * itself.
     */
    @JvmField
    var lastErrorTime: Calendar? = null

    /** showDefaultErrorDialog under the name the login request uses. */
    @JvmStatic
    fun showRequestError(activity: Activity?, error: Throwable?, listener: ((DialogInterface, Int) -> Unit)?) =
        showDefaultErrorDialog(activity, error, listener)

    /** Dismisses the dialog of a request (DialogUtils.dismissSafely), with the reason logged. */
    @JvmStatic
    fun dismiss(dialog: android.app.Dialog?) = DialogUtils.dismissSafely(dialog)

    /**
     * Same as dismiss, but hands a reason string on to DialogUtils.dismissSafely.
     */
    @JvmStatic
    fun dismissWithReason(dialog: android.app.Dialog?, reason: String?) = DialogUtils.dismissSafely(dialog, reason)

    /** The text of a string resource (null without an activity or for id 0). */
    private fun resolveString(activity: Activity?, id: Int): String? = DialogResources.getString(activity, id)

    /**
     * Resolves both ids into one object with title and message, used only by the custom
     * already-registered dialog.
     */
    private fun titleAndMessage(titleId: Int, messageId: Int, activity: Activity?) =
        DialogResources.getTitlePair(titleId, messageId, activity)

    /**
     * Passes R.string.defaultNetworkErrorMessage as the message, which only the
     * ACCOUNT_REGION_INVALID branch reads.
     */
    @JvmStatic
    fun showDefaultErrorDialog(
        activity: Activity?,
        error: Throwable?,
        listener: ((DialogInterface, Int) -> Unit)?
    ) {
        showErrorDialog(activity, error, R.string.defaultNetworkErrorMessage, listener)
    }

    /**
     * The listener is passed on in the authentication, region and fallback branches; the
     * INTERNAL_ERROR, already-registered and wipe paths never call it.
     */
    @JvmStatic
    fun showErrorDialog(
        activity: Activity?,
        error: Throwable?,
        message: Int,
        listener: ((DialogInterface, Int) -> Unit)?
    ) {
        Logger2.debug("Network Error: %s", error)
        // The error type decides the title, message, icon, branch and event code below.
        val errorType = ActivationError.fromThrowable(error)

        val errorTime = Calendar.getInstance()
        // Example: an error at time t stores t+1s; the same type again at t+0.5s finds the stored
        // time after now and returns, while at t+1.2s it is shown. A different type is never
        // suppressed.
        if (errorType == lastErrorType && lastErrorTime?.after(errorTime) == true) {
            Logger2.info("Don't display duplicate dialog for error $errorType")
            return
        }

        lastErrorType = errorType
        // Calendar.getInstance does not return null, so the block always runs; add mutates
        // errorTime itself, which is not read again.
        lastErrorTime = errorTime?.apply {
            add(Calendar.SECOND, 1)
        }

        val messageRes = errorType.messageRes(false)
        val titleRes = errorType.titleRes()
        val iconRes = errorType.iconRes()

        // Both strings are resolved for every type, but only the INTERNAL_ERROR and authentication
        // branches use them.
        val errTitle = resolveString(activity, titleRes)
        val errMessage = resolveString(activity, messageRes)

        // Stays null for MUST_WIPE_APP_DATA, so no dialog is built at the end.
        val builder: GenericDialog? = when (errorType) {

            INTERNAL_ERROR -> AlertDialogs.create(
                activity,
                errTitle,
                errMessage,
                R.string.ok,
                iconRes,
                DialogActions.Default
            )

            // The button first forwards the click to listener, then opens the login screen with
            // R.string.reenterPassword; with a null activity no activity is started.
            ACCOUNT_AUTHENTICATION_FAILED,
            ACCOUNT_AUTHENTICATION_FAILED_WITHOUT_CODE -> {
                val builder = AlertDialogs.create(
                    activity,
                    errTitle,
                    errMessage,
                    R.string.authenticationFailureLoginButton,
                    iconRes
                ) { dialog: DialogInterface, result: Int ->
                    listener?.invoke(dialog, result)
                    val loginIntent = AccountLoginActivity.createIntent(
                        activity,
                        R.string.reenterPassword, LoginMode.NONE
                    )
                    Logger2.info("StartingActivity: %s", loginIntent)
                    activity?.startActivity(loginIntent)
                }
                // Logged when the builder is created; the dialog is only built at the end of the
                // method.
                Logger2.verbose("Done showing error/sign in")
                builder
            }
            ACCOUNT_ALREADY_REGISTERED -> {
                // Starts the login screen for a result with request code 0, unlike the
                // authentication branch, which uses startActivity.
                val signInAction = { _: DialogInterface, _: Int ->
                    val loginIntent =
                        AccountLoginActivity.createIntent(
                            activity,
                            R.string.accountAlreadyRegisteredErrorMessage,
                            LoginMode.NONE
                        )

                    Logger2.info("StartingActivity: %s", loginIntent)
                    activity?.startActivityForResult(loginIntent, 0)
                }
                val titleAndMessage = titleAndMessage(titleRes, messageRes, activity)
                // The caller's listener is not attached here; signInAction is the only click
                // action passed in.
                AlertDialogs.createCustom(
                    1,
                    activity,
                    false,
                    titleAndMessage.title,
                    titleAndMessage.message,
                    R.string.alreadyRegisteredSignInButtonText,
                    R.string.ok,
                    iconRes,
                    null,
                    null,
                    DialogClickAction(signInAction),
                    null,
                    null,
                    126340
                )
            }
            // Only branch that uses the message argument instead of the type's message resource.
            ACCOUNT_REGION_INVALID -> AlertDialogs.createFromResources(
                activity, titleRes, message, iconRes, listener
            )
            // When App.fromContext gives an app, this stops Bluetooth, unregisters the lifecycle
            // callbacks, installs a new component, starts the wipe and calls initialize(false).
            MUST_WIPE_APP_DATA -> {
                App.fromContext(activity)?.apply {
                    bluetoothHelper?.shutdown()
                    activityCallbacks.let { unregisterActivityLifecycleCallbacks(it) }
                    val componentBuilder = AppGraph.Builder()
                    componentBuilder.appModule = AppModule(this)
                    // The new graph goes into both appComponent and component, so both refer to
                    // the same instance.
                    App.appComponent = componentBuilder.build()
                    App.component = App.appComponent

                    // wipe the stored app data in the background
                    val repository = App.repository
                    val wipeScope = scopeNamed("PASWipe")
                    // Launches WipeAppDataTask with the current repository in a scope named
                    // PASWipe.
                    Coroutines.launch(wipeScope, null, WipeAppDataTask(repository, this, null), 3)

                    initialize(false)

                    // run doOnAppUpdate
                    val appUpdateAction = AppUpdateAction(0, this)
                    val preferences: SharedPreferences? =
                        PreferenceEditors.getPreferences(
                            this,
                            false
                        )
                    // Missing preferences or keys fall back to an empty name and code 0; the empty
                    // name differs from 2.10.1, so it counts as an update.
                    val previousVersionName =
                        preferences?.getString("previous_app_version_name", "") ?: ""
                    val previousAppVersion = Pair(
                        previousVersionName,
                        preferences?.getInt("previous_app_version_code", 0) ?: 0
                    )
                    // Only the stored version name is compared; the version code is only logged.
                    val isAppUpdate = "2.10.1" != previousVersionName
                    Logger2.info(
                        "currentBuildVersion=2.10.1; previousAppVersion=$previousAppVersion; isAppUpdate=$isAppUpdate"
                    )
                    if (isAppUpdate) {
                        Logger2.info("Running doOnAppUpdate()")
                        appUpdateAction.invoke(this)
                    } else {
                        Logger2.info("Not running doOnAppUpdate(); running otherwise()")

                    }
                }
                null
            }
            else -> AlertDialogs.createFromResources(
                activity,
                titleRes,
                messageRes,
                iconRes,
                listener
            )
        }

        // Runs for every type that passed the duplicate check, the wipe type included, and before
        // the dialog is built.
        errorType.eventCode.takeIf { it > 0 }?.run {
            EventLogService.logEvent(activity, this)
        }

        // Skipped when builder is null, which is the wipe path.
        builder?.buildAlertDialog()
    }
}

/** The builder's context holder, under the name the data wipe sets it by. */
private var AppGraph.Builder.appModule: AppModule?
    get() = contextHolder
    set(value) {
        // Lets the wipe branch set the builder's contextHolder with property syntax.
        contextHolder = value
    }
