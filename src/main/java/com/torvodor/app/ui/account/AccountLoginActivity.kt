/*
 * Runs the sign-in screen and chooses the screen shown after login. onCreate binds the views,
 * prefills the saved email and wires click listeners and text watchers that gate the submit
 * button. performLogin trims the input, shows a progress dialog and checks password strength,
 * email format and network reachability. It always launches LoginRequestCoroutine with a
 * LoginValidation snapshot and an action holder that becomes LoginCancelActionCoroutine only when
 * all three checks pass. resolvePostLoginIntent wipes local data when userChanged is set, chooses
 * agreements, consent or home, and marks the user signed in.
 */
package com.torvodor.app.ui.account

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.core.alarms.AlarmsManager
import com.torvodor.app.jobs.ActiveSensorUploadJob
import com.torvodor.app.jobs.DataUploadJob
import com.torvodor.app.network.NetworkService
import com.torvodor.app.services.AlarmBLEService
import com.torvodor.app.ui.apptour.AppTourActivity
import com.torvodor.app.ui.insulinpens.InsulinPenListActivity
import com.torvodor.app.ui.settings.AgreementView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import unnamed.AccountCleanup
import unnamed.ActivitySource
import unnamed.Agreement
import unnamed.AgreementsRequest
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.AppPreferences
import unnamed.AppState
import unnamed.ClickActionListener
import unnamed.ClickCallback
import unnamed.ClickHandler
import unnamed.DefaultLoginAction
import unnamed.EmailWatcher
import unnamed.Logger2
import unnamed.LoginCancelActionCoroutine
import unnamed.LoginRequestCoroutine
import unnamed.LoginTarget
import unnamed.NetworkCheckCoroutine
import unnamed.NetworkStatus
import unnamed.PasswordWatcher
import unnamed.Preference
import unnamed.Provider
import unnamed.SessionState
import unnamed.cancelJobs
import unnamed.cancelNotifications
import unnamed.createProgressDialog
import unnamed.disableButton
import unnamed.dismissSafely
import unnamed.enableButton
import unnamed.isValidEmail
import unnamed.launchActivity
import unnamed.runInScope
import unnamed.setAlarmsActive
import unnamed.setReportSignout
import unnamed.setSensorActive
import unnamed.setSignedIn

/**
 * Where the Back key leads depends on activitySource, which is read from the launching intent.
 */
class AccountLoginActivity : AccountActivity() {

    /**
     * Returned by getLogTag and released in onDestroy.
     */
    private var logTag = "AccountLoginActivity"
    /**
     * Gates every logDiagnostic call; while true, each call writes one info line.
     */
    private val loggingEnabled = true

    /**
     * Only APP_TOUR_ACTIVITY changes Back handling. resolvePostLoginIntent passes
     * ACCOUNT_LOGIN_ACTIVITY to AgreementView rather than this field.
     */
    @JvmField var activitySource = ActivitySource.NONE

    /**
     * Set by inject and read by wipeData, so wipeData throws UninitializedPropertyAccessException
     * if inject has not set it first.
     */
    lateinit var mAlarmsManager: AlarmsManager

    /**
     * Reset to false in onCreate. When true, resolvePostLoginIntent calls wipeData and targets
     * LOGIN instead of FIRST_START_III.
     */
    var userChanged = false

    /**
     * Replaced by a new progress dialog on each performLogin call, and dismissed in onDestroy if
     * still set.
     */
    var dialogSignIn: AlertDialog? = null

    var dialogForgotPassword: AlertDialog? = null

    var dialogChangeUser: AlertDialog? = null

    var dialogRegisterDevice: AlertDialog? = null

    /**
     * Shown while wipeData runs, dismissed when wipeData finishes and again in onDestroy.
     */
    var dialogWipeData: AlertDialog? = null

    /** dialogRegisterDevice and dialogChangeUser under the names the login error handler sets. */
    var registerDeviceDialog: AlertDialog?
        get() = dialogRegisterDevice
        set(value) {
            dialogRegisterDevice = value
        }

    var changeUserDialog: AlertDialog?
        get() = dialogChangeUser
        set(value) {
            dialogChangeUser = value
        }

    /**
     * Starts disabled. updateSubmitButtonState and both validity delegates then set its enabled
     * state.
     */
    var submitButton: Button? = null

    var emailEditText: EditText? = null

    var passwordEditText: EditText? = null

    /** passwordEditText under the name the login error handler reads. */
    val passwordField: EditText?
        get() = passwordEditText

    var createAccountButton: Button? = null

    var forgotPasswordButton: Button? = null

    var sessionStateProvider: Provider<SessionState>? = null

    /**
     * Read once on a fresh start to prefill the email field.
     */
    var savedEmailPreference: Preference<String>? = null

    var flagProvider: Provider<Boolean>? = null

    /**
     * A null service makes the password check fail, skips account data clearing in wipeData and is
     * handed to NetworkCheckCoroutine as is.
     */
    var networkService: NetworkService? = null

    /**
     * The provider itself is kept, so each get() reads the status at the moment of the call.
     */
    var networkStatusProvider: Provider<NetworkStatus>? = null

    /**
     * Used as the agreement list when the user changed while the app state is SIGNIN_ACCOUNTLESS.
     */
    var agreementTypes: ArrayList<Agreement>? = null

    var loginStartTimePreference: Preference<Long>? = null

    var loginEndTimePreference: Preference<Long>? = null

    /**
     * Supplies the fallback destination when no agreements come back and the network check fails.
     */
    var homeIntentProvider: Provider<Intent>? = null

    /**
     * Starts false. Every assignment re-evaluates the submit button together with isPasswordValid.
     */
    var isEmailValid: Boolean
            by EmailValidDelegate(false, this)

    var isPasswordValid: Boolean
            by PasswordValidDelegate(false, this)

    companion object {
        // The topText resource id is read back in onCreate, and the source is attached through
        // ActivitySource.putInto.
        fun createIntent(context: Context?, topText: Int, activitySource: ActivitySource): Intent {
            val intent : Intent = Intent(context, AccountLoginActivity::class.java)
                .putExtra("topText" , topText)
            return ActivitySource.putInto(intent, activitySource)
        }
    }

    /**
     * A null component leaves every field unset. A component that is not AppComponentImpl makes
     * the cast throw ClassCastException.
     */
    override fun inject(component: AppComponent?) {
        component?.let {
            it as AppComponentImpl
            analytics = it.analyticsProvider.get()
            it.alarmManagerProvider.get()
            mAlarmsManager = it.alarmsManagerProvider.get()
            savedEmailPreference = it.savedEmailPreferenceProvider.get()
            networkService = it.networkServiceProvider.get()
            networkStatusProvider = it.networkStatusProvider
            agreementTypes = it.agreementsProvider.get()
            homeIntentProvider = it.startIntentProvider
        }
    }

    /**
     * Only a launch from the app tour returns there, passing the stored report_newyu_auth flag
     * with a default of false. Every other source gets the default Back behaviour.
     */
    override fun onBackPressed() {
        val intent: Intent? = when(activitySource) {
            ActivitySource.APP_TOUR_ACTIVITY -> {
                AppTourActivity.createIntent(this,
                    App.preferences.getBoolean("report_newyu_auth", false)
                )
            }
            else -> null
        }
        if (intent != null) {
            launchActivity(intent, this, 2)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpLayout(
            R.string.normal_user_login_text,
            R.layout.account_login_activity
        )

        submitButton = findViewById(R.id.submit)
        emailEditText = findViewById(R.id.email)
        passwordEditText = findViewById(R.id.password)
        createAccountButton = findViewById(R.id.createAccount)
        forgotPasswordButton = findViewById(R.id.forgotPassword)

        // Each creation starts without a pending wipe.
        userChanged = false

        activitySource = ActivitySource.fromIntent(intent)

        // Falls back to normal_user_login_text when the intent carries no topText extra.
        contentBinding().topText.setText(intent.getIntExtra("topText", R.string.normal_user_login_text))

        // Prefill the email field with the stored address on a fresh start
        if (savedInstanceState == null) {
            // An unset preference passes null, which leaves the field empty. On recreation the
            // restored text is kept.
            emailEditText?.setText(
                if (savedEmailPreference?.isSet() == true) savedEmailPreference?.get() else null
            )
        }

        // Stays disabled until both fields hold text.
        submitButton?.let { disableButton(it) }

        // ClickCallback 1 signs in, ClickActionListener 1 starts account creation and
        // ClickHandler 1 opens the password reset.
        submitButton?.setOnClickListener(ClickCallback(1, this))
        createAccountButton?.setOnClickListener(ClickActionListener(1, this))
        forgotPasswordButton?.setOnClickListener(ClickHandler(1, this))

        emailEditText?.addTextChangedListener(EmailWatcher(this))
        passwordEditText?.addTextChangedListener(PasswordWatcher(this))

        finishSetup()
    }

    /**
     * Each stored dialog is dismissed before super.onDestroy. dialogWipeData is passed even when
     * null, so dismissSafely must accept null.
     */
    override fun onDestroy() {
        logDiagnostic(null, "destroying")
        dialogSignIn?.let { dismissSafely(it, "destroying dialogSignIn") }
        dialogForgotPassword?.let { dismissSafely(it, "destroying dialogForgotPassword") }
        dialogChangeUser?.let { dismissSafely(it, "destroying dialogChangeUser") }
        dialogRegisterDevice?.let { dismissSafely(it, "destroying dialogRegisterDevice") }
        dismissSafely(dialogWipeData, "destroying dialogWipeData")
        releaseTag(logTag)
        super.onDestroy()
    }

    override fun getLogTag(): String {
        return logTag
    }

    /**
     * With an object, the runtime class name and toString are appended, for example "ALA: is email
     * okay - type = ...; obj = true".
     */
    fun logDiagnostic(obj: Any?, msg: String) {
        if (loggingEnabled) {
            if (obj != null) {
                Logger2.info("ALA: $msg - type = ${obj::class.java.name}; obj = $obj")
            } else {
                Logger2.info("ALA: $msg")
            }
        }
    }

    // Enables the submit button only when both the edited field and the other field hold text
    fun updateSubmitButtonState(sequence: CharSequence?, otherField: EditText?) {
        // A null field or null text counts as empty. For example, email "a" with an empty password
        // keeps the button disabled.
        val otherText = otherField?.text?.toString() ?: ""
        if (!sequence.isNullOrEmpty() && otherText.isNotEmpty()) {
            submitButton?.let { enableButton(it) }
        } else {
            submitButton?.let { disableButton(it) }
        }
    }

    /**
     * Starts a login after resetting the stored error timestamp and deciding whether this sign-in
     * counts as a user change.
     */
    fun registerActiveDevice() {
        logDiagnostic(null, "register active device")

        App.preferences.edit {
            putLong("last_newyu_error_stamp", 0)
        }

        Logger2.debug("Clear timestamp when registering")

        // In SIGNIN_ACCOUNTLESS, userChanged keeps its value, so resolvePostLoginIntent can take
        // the same-account path that reschedules uploads. Any other state forces a wipe.
        if (App.appStateHolder.currentState() != AppState.SIGNIN_ACCOUNTLESS) {
            userChanged = true
        }

        // All three flags are true here and reach LoginCancelActionCoroutine unchanged.
        performLogin(
            R.string.networkNotConnectedProfileUpdate,
            true,
            true,
            true
        )
    }

    /**
     * Must run inside a coroutine. It stops the alarm BLE service first, then clears the active
     * flags, alarms, account data and notifications, with a progress dialog shown throughout.
     */
    suspend fun wipeData() {
        val context = App.appContext(this)
        context.stopService(Intent(context, AlarmBLEService::class.java))

        dialogWipeData = createProgressDialog(this, R.string.loading, 24).show()

        setSensorActive(this, false)
        setAlarmsActive(this, false)

        AccountCleanup.cancelAlarms(this, mAlarmsManager)
        val service = networkService
        // Without a network service only the account data clearing is skipped; the other steps
        // still run.
        if (service != null) {
            AccountCleanup.clearAccountData(this, service)
        }

        val notificationManager: NotificationManager =
            this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        cancelNotifications(notificationManager)

        // If an earlier step throws, this line is skipped and the dialog stays until onDestroy.
        dialogWipeData?.let { dismissSafely(it, "destroying dialogWipeData; finished") }
    }

    /**
     * Chooses and launches the next screen. For example, in a non-accountless state with
     * userChanged false, no agreements and the network reachable, FIRST_START_III is computed but
     * the consent intent is launched. Every path ends by tracking account_signin and setting
     * signed in.
     */
    suspend fun resolvePostLoginIntent() {
        var nextActivity: Intent? = null
        val nextIntentSource = LoginTarget.NONE
        val sourceActivity : ActivitySource = ActivitySource.ACCOUNT_LOGIN_ACTIVITY
        val loginIntentTarget = LoginTarget.LOGIN
        val nextIntentTarget: LoginTarget

        // Session state is reset before any branch, so later screens start from UNKNOWN.
        App.activityTracker.setSessionState(SessionState.UNKNOWN)

        val prefs = AppPreferences.open(this, false)

        // A missing preference store counts as no pending signout.
        val cancelLastSignout = prefs?.getBoolean("report_signout", false) ?: false

        // Cancels the queued signout upload and clears its flag, so that upload does not follow
        // this sign-in.
        if (cancelLastSignout) {
            Logger2.debug("Cancel signout upload job")
            cancelJobs(this, "signout_upload_tag")
            setReportSignout(this, false)
        }
        if (!userChanged) {
            nextIntentTarget = LoginTarget.FIRST_START_III
        } else {
            Logger2.debug("User changed - about to wipe data")
            // Runs to completion before any agreement request, so later steps see wiped data.
            wipeData()
            nextIntentTarget = loginIntentTarget
        }
        if (App.appStateHolder.currentState() != AppState.SIGNIN_ACCOUNTLESS) {
            Logger2.info("current app state: ${App.appStateHolder.currentState()}")
            // The agreement list is requested only for states other than SIGNIN_ACCOUNTLESS. An
            // empty list falls through to the network check.
            val agreements: List<Agreement> = runInScope(AgreementsRequest(this, false, null))

            if (agreements.isNotEmpty()) {
                nextActivity = AgreementView.newIntent(
                    this,
                    ArrayList(agreements),
                    nextIntentTarget,
                    activitySource = sourceActivity
                )
            } else {
                val networkAvailable: Boolean = runInScope(
                    NetworkCheckCoroutine(networkService, this, null)
                )
                if (networkAvailable) {
                    nextActivity = InsulinPenListActivity.createConsentIntent(this)
                } else {
                    // With no network, the login target is NONE and home is used. If
                    // homeIntentProvider is null, nextActivity stays null and null reaches
                    // launchActivity.
                    App.appStateHolder.setLoginTarget(nextIntentSource)
                    nextActivity = homeIntentProvider?.get()
                }
            }
        } else {
            Logger2.info("current app state: ${App.appStateHolder.currentState()}")
            // A changed user in SIGNIN_ACCOUNTLESS gets the stored agreementTypes without a
            // request, after wipeData has already run.
            if (userChanged) {
                Logger2.debug("User changed")
                nextActivity = AgreementView.newIntent(
                    this,
                    agreementTypes?.let { ArrayList<Agreement?>(it) },
                    loginIntentTarget,
                    activitySource = sourceActivity
                )
            } else {
                Logger2.debug("Consent, new account or signing in with same account")
                Logger2.debug("Rescheduling DataUploadJob and ActiveSensorUploadJob to finish uploading data the user had while accontless.")
                // Uploads are rescheduled only on the accountless same-user path.
                DataUploadJob.schedule(this)
                ActiveSensorUploadJob.schedule(this)

                val agreements: List<Agreement> = runInScope(AgreementsRequest(this, true, null))
                if (agreements.isNotEmpty()) {
                    // Only this AgreementView intent passes newTask = true.
                    nextActivity = AgreementView.newIntent(
                        this,
                        ArrayList(agreements),
                        loginIntentTarget,
                        newTask = true,
                        sourceActivity
                    )
                } else {
                    val networkAvailable: Boolean = runInScope(
                        NetworkCheckCoroutine(networkService, this, null)
                    )
                    if (networkAvailable) {
                        nextActivity = InsulinPenListActivity.createConsentIntent(this)
                    } else {
                        Logger2.debug("Consent no agreements, just go home")

                        App.appStateHolder.setLoginTarget(nextIntentSource)

                        nextActivity = homeIntentProvider?.get()
                    }
                }
            }
        }
        // Reached on every path, including when nextActivity is null.
        trackEvent("account_signin")

        setSignedIn(this, true)

        launchActivity(nextActivity, this, 1)
    }

    /**
     * The last three flags are passed on unchanged, and only when validation and network both
     * succeed.
     */
    fun performLogin(
        onNetworkUnreachableMessageId: Int,
        retrieveState: Boolean,
        sendReport: Boolean,
        doLibreUserLogin: Boolean
    ) {
        Logger2.debug("perform login")

        // Action run by the launched login coroutine; replaced by the real login when input and network allow it
        val loginAction = Ref.ObjectRef<Any>()
        loginAction.element = DefaultLoginAction(null)

        // Shown before validation so that the dialog reference travels inside LoginValidation to
        // the coroutine.
        dialogSignIn = createProgressDialog(this, R.string.signingIn, 24).show()

        val emailField = emailEditText
        val trimmedEmail: String = if (emailField != null) {
            val trimmed = emailField.text.trim()
            // Writes the trimmed text back, which fires the text watchers and can change the
            // submit button state.
            emailField.setText(trimmed)
            trimmed.toString()
        } else {
            ""
        }
        val passwordField = passwordEditText
        val trimmedPassword: String = if (passwordField != null) {
            val trimmed = passwordField.text.trim()
            passwordField.setText(trimmed)
            trimmed.toString()
        } else {
            ""
        }

        // Only a result of exactly 1 passes. A result of 2, or a null service defaulting to 0,
        // fails.
        val passwordOk = (networkService?.checkPasswordStrength(trimmedPassword) ?: 0) == 1
        val emailOk = isValidEmail(trimmedEmail)
        logDiagnostic(passwordOk, "is password okay")
        logDiagnostic(emailOk, "is email okay")

        // A null provider yields null, which is not NETWORK_REACHABLE, so the network counts as
        // unreachable.
        val loginRequestStatus = (networkStatusProvider?.get() == NetworkStatus.NETWORK_REACHABLE)

        // Built even for invalid input, so the coroutine receives every check result along with
        // the trimmed values.
        val loginValidationAnswer = LoginValidation(
            isPasswordOkay = passwordOk,
            isEmailOkay = emailOk,
            isNetworkReachable = loginRequestStatus,
            trimmedEmail = trimmedEmail,
            trimmedPassword = trimmedPassword,
            signInDialog = dialogSignIn
        )

        // Only when all three checks are true does the action holder leave DefaultLoginAction.
        if (passwordOk && emailOk) {
            logDiagnostic(networkStatusProvider?.get(), "network status")
            if (loginRequestStatus) {
                loginAction.element = LoginCancelActionCoroutine(
                    this,
                    loginValidationAnswer,
                    retrieveState,
                    sendReport,
                    doLibreUserLogin,
                    null
                )
            } else {
                logDiagnostic(null, "network is unreachable")
            }
        } else {
            logDiagnostic(null, "email and/or password are wrong")
        }

        // Launched in lifecycleScope in every case, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch(
            block = LoginRequestCoroutine(
                this,
                loginValidationAnswer,
                loginAction,
                onNetworkUnreachableMessageId,
                null
            )
        )
    }

    /**
     * Immutable snapshot of the check results, trimmed input and sign-in dialog, shared by both
     * login coroutines.
     */
    data class LoginValidation(
        val isPasswordOkay: Boolean,
        val isEmailOkay: Boolean,
        val isNetworkReachable: Boolean,
        val trimmedEmail: String,
        val trimmedPassword: String,
        val signInDialog: AlertDialog?
    )

}
