/*
 * Handles a failed login by turning the error into an ActivationException, logging it, and showing
 * the response that fits its error type on the login screen. When the network is unreachable, the
 * error passed in is ignored and NETWORK_UNREACHABLE is used instead. The lockout and
 * change-device types get a password-field error or a dialog. Every other type goes to
 * ErrorDialogHelper with the given retry mode.
 */
package unnamed

import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.account.AccountLoginActivity
import unnamed.ActivationException.ActivationErrorType

/**
 * Handles specific errors during the login process.
 */
class LoginErrorHandler(
    private val activity: AccountLoginActivity,
    private val loginValidation: AccountLoginActivity.LoginValidation,
    private val retryMode: Int
) : (Throwable?) -> Unit {

    override fun invoke(e: Throwable?) {
        activity.logDiagnostic(null, "error")
        Logger.error("error")
        val activationException = if (loginValidation.isNetworkReachable) {
            ActivationException(ActivationException.toErrorType(e))
        } else ActivationException(ActivationErrorType.NETWORK_UNREACHABLE)

        activity.logDiagnostic(activationException.errorType, "error handling login activity")
        // The type is read back from the wrapping exception and picks the branch below.
        val errorType = ActivationException.toErrorType(activationException)
        Logger.error(errorType.labeled("Reason"))
        when (errorType) {
            ActivationErrorType.USER_LOCKEDOUT -> {
                activity.logDiagnostic(null, "was locked out")
                // When the password field is null, no message is shown.
                activity.passwordField?.also {
                    it.error = activity.getString(activationException.errorType.errorMessageRes(
                        false
                    ))
                }
            }

            ActivationErrorType.DEVICE_LOCKED_OUT -> {
                activity.logDiagnostic(null, "show device registration dialog")
                // With the feature flag on, the user confirms in a dialog, and the shown dialog is
                // kept on the activity; with it off, the device is registered at once.
                if (App.featureFlags.isEnabled(FeatureFlag.EnableSensorTransition)) {
                    AlertDialogs.createCustomButtonDialogWithDefaults(
                        activity,
                        R.string.changeDeviceMessage, RegisterDeviceAction(activity),
                        DialogOptions.DialogButton.DEFAULT
                    ).also {
                        activity.registerDeviceDialog = it.show()
                    }
                } else {
                    activity.registerActiveDevice()
                }
            }

            ActivationErrorType.USER_CHANGE_DEVICE -> {
                activity.logDiagnostic(null, "show user change dialog")
                AlertDialogs.createChangeUserDialog(
                    activity,
                    ChangeUserAction(activity)
                ).also {
                    // The shown dialog is kept on the activity.
                    activity.changeUserDialog = it.show()
                }
            }

            else -> {
                ErrorDialogHelper.showErrorDialog(activity, activationException, retryMode, null)
            }
        }
    }
}
