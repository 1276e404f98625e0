/*
 * Shows the account registration form, collects the user's credentials (and the parent's name when
 * the user is a minor), submits them through the network client and then moves on to the next
 * screen. onCreate reads the HIPAA feature flag and the saved HIPAA acceptance, takes the user's
 * details from the launching intent, sets up the layout, binds the views, sizes the required field
 * set for the base class and attaches a text watcher to each input and a listener to the opt-in
 * radio group. The submit button calls performRegister. That method saves the email, runs the
 * register call on the IO dispatcher and dismisses the progress dialog. On success it either
 * reschedules the upload jobs or calls wipeAccountData, updates the account preferences and starts
 * the next activity. The fields contactOptOut and hipaaAccepted are set during setup and by the
 * radio listener, and both are sent with the register request.
 */
package com.torvodor.app.ui.account

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.freestylelibre.app.es.R
import com.google.android.material.textfield.TextInputLayout
import com.torvodor.app.core.App
import com.torvodor.app.jobs.ActiveSensorUploadJob
import com.torvodor.app.jobs.DataUploadJob
import com.torvodor.app.core.alarms.AlarmsManager
import com.torvodor.app.network.NetworkService
import com.torvodor.app.services.AlarmBLEService
import com.torvodor.app.ui.HomeActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import unnamed.AccountCleanup
import unnamed.ActivityLauncher
import unnamed.AgreementHelper
import unnamed.AlertDialogs
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.AppPreferences
import unnamed.ErrorDialogHelper
import unnamed.FeatureFlag
import unnamed.LaunchTarget
import unnamed.Logger2
import unnamed.LoginType
import unnamed.NetworkErrorHandler
import unnamed.PasswordResetModel
import unnamed.PreferenceUtils
import unnamed.ResetCallbackHolder
import unnamed.SensorController
import unnamed.TextWatcherAdapter

class RegistrationActivity : AccountActivity() {

    /**
     * Returned as the screen name and used as the tag when onDestroy cancels pending requests, so
     * both refer to the same string.
     */
    var activityTag = "RegistrationActivity"

    var submitButton: Button? = null
    var emailText: EditText? = null
    var passwordText: EditText? = null
    var topText: TextView? = null
    var radioButtonsLayout: LinearLayout? = null
    var contactOptInGroup: RadioGroup? = null
    var minorTopText: TextView? = null
    var adultTopText: TextView? = null
    var parentFirstNameField: TextInputLayout? = null
    var parentLastNameField: TextInputLayout? = null
    var parentFirstNameText: EditText? = null
    var parentLastNameText: EditText? = null
    var emailField: TextInputLayout? = null
    var passwordField: TextInputLayout? = null
    var confirmField: TextInputLayout? = null
    var confirmText: EditText? = null

    /**
     * True while "no" is checked in the opt-in group. Its negation is sent to register as the
     * opt-in value, and after a successful registration it decides between rescheduling uploads
     * and wiping account data.
     */
    var contactOptOut = false

    var wipeDataDialog: AlertDialog? = null

    /**
     * Assigned only when inject receives a non-null component. wipeAccountData reads it, so it
     * must be set before a registration succeeds.
     */
    lateinit var mAlarmsManager: AlarmsManager
    var networkClient: NetworkService? = null
    var sensorControllerProvider: ResetCallbackHolder<SensorController>? = null
    var startIntentProvider: ResetCallbackHolder<Intent>? = null
    var emailPreference: PasswordResetModel<String>? = null
    var accountPreference: PasswordResetModel<String>? = null
    var loggedInProvider: ResetCallbackHolder<Boolean>? = null

    var hipaaAuthEnabled = false
    var hipaaAccepted = false
    var isMinor = false

    /**
     * These four values and dateOfBirth come from the launching intent and are passed unchanged to
     * the register call; a missing string extra becomes an empty string.
     */
    var countryCode = ""
    var firstName = ""
    var lastName = ""
    var dateOfBirth: LocalDate? = null

    var confirmationDialog: AlertDialog? = null
    var registeringDialog: AlertDialog? = null
    var infoDialog: AlertDialog? = null

    /**
     * Casts the component to AppComponentImpl, so any other implementation throws
     * ClassCastException; a null component leaves every field unset. Some dependencies are
     * resolved right away with get(), while the three holder fields keep the provider itself so it
     * can be read later, as performRegister does with startIntentProvider.
     */
    override fun inject(component: AppComponent?) {
        if (component != null) {
            val impl = component as AppComponentImpl
            countryProvider = impl.countryProvider
            // countryProvider and sensorController are not declared in this class; they are
            // assigned here for the inherited code that uses them.
            sensorController = impl.sensorControllerProvider.get()
            val alarmManager: AlarmManager = impl.alarmManagerProvider.get()
            mAlarmsManager = impl.alarmsManagerProvider.get()
            networkClient = impl.networkClientProvider.get()
            sensorControllerProvider = impl.sensorControllerProvider
            startIntentProvider = impl.startIntentProvider
            emailPreference = impl.emailPreferenceProvider.get()
            accountPreference = impl.accountPreferenceProvider.get()
            loggedInProvider = impl.loggedInProvider
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        hipaaAuthEnabled = App.features.isEnabled(FeatureFlag.HipaaAuth)
        val preferences: SharedPreferences? = PreferenceUtils.getPreferences(this@RegistrationActivity, false)
        // A missing preferences object or a missing key both count as not accepted.
        hipaaAccepted = preferences?.getBoolean("did_user_accept_hipaa", false) ?: false

        prepareScreen()

        isMinor = intent.getBooleanExtra("isMinor", false)
        countryCode = intent.getStringExtra("countryCode") ?: ""
        firstName = intent.getStringExtra("firstName") ?: ""
        lastName = intent.getStringExtra("lastName") ?: ""
        // The non-null cast means the launching intent must carry a dateOfBirth extra; without it
        // this line throws.
        dateOfBirth = intent.getSerializableExtra("dateOfBirth") as LocalDate

        // Runs after isMinor is read because the override picks the header from it, and before the
        // view lookups below because the layout is passed from there.
        setUpContent(0, 0)

        submitButton = findViewById(R.id.submit)
        emailText = findViewById(R.id.email)
        passwordText = findViewById(R.id.password)
        topText = findViewById(R.id.topTextAccountActivity)
        radioButtonsLayout = findViewById(R.id.accountRegistrationRadioButtons)
        contactOptInGroup = findViewById(R.id.accountContactOptIn)
        minorTopText = findViewById(R.id.topTextMinor)
        adultTopText = findViewById(R.id.topTextAdult)
        parentFirstNameField = findViewById(R.id.firstNameParentField)
        parentLastNameField = findViewById(R.id.lastNameParentField)
        parentFirstNameText = findViewById(R.id.firstNameParent)
        parentLastNameText = findViewById(R.id.lastNameParent)
        emailField = findViewById(R.id.emailField)
        passwordField = findViewById(R.id.passwordField)
        confirmField = findViewById(R.id.confirmField)
        confirmText = findViewById(R.id.confirm)

        submitButton?.let { AgreementHelper.disableButton(it) }
        topText?.visibility = View.GONE

        // Required fields with HIPAA off are EMAIL, PASSWORD, CONFIRM_PASSWORD and RADIO_GROUP, so
        // an adult gives 4 and a minor gives 6. With HIPAA on the radio group is dropped, giving 3
        // for an adult and 5 for a minor.
        val fields: MutableSet<AccountActivity.Field> = enumValues<AccountActivity.Field>().filter {
            val isCredential = it == AccountActivity.Field.EMAIL ||
                    it == AccountActivity.Field.PASSWORD ||
                    it == AccountActivity.Field.CONFIRM_PASSWORD
            // without HIPAA auth the contact opt-in choice is required as well
            if (hipaaAuthEnabled) isCredential else isCredential || it == AccountActivity.Field.RADIO_GROUP
        }.toMutableSet()
        if (isMinor) {
            fields.add(AccountActivity.Field.FIRST_NAME)
            fields.add(AccountActivity.Field.LAST_NAME)
        }

        // fieldCount is inherited and holds how many fields the form requires, matching the
        // computed set.
        fieldCount = fields.size

        // With HIPAA auth the radio group is hidden and preset from the saved acceptance. The
        // change listener is only attached at the end of onCreate, so this check() does not reach
        // onContactOptInChanged, and contactOptOut is set here by hand for the "no" case.
        if (hipaaAuthEnabled) {
            radioButtonsLayout?.visibility = View.GONE
            if (hipaaAccepted) {
                contactOptInGroup?.check(R.id.yes)
            } else {
                contactOptInGroup?.check(R.id.no)
                contactOptOut = true
            }
        } else {
            radioButtonsLayout?.visibility = View.VISIBLE
        }

        if (isMinor) {
            setTitle(getString(R.string.minorRegistrationTitle))
            minorTopText?.visibility = View.VISIBLE
            adultTopText?.visibility = View.GONE
            parentFirstNameField?.visibility = View.VISIBLE
            parentLastNameField?.visibility = View.VISIBLE
            parentFirstNameText?.visibility = View.VISIBLE
            parentLastNameText?.visibility = View.VISIBLE
        } else {
            setTitle(getString(R.string.adultRegistrationTitle))
            minorTopText?.visibility = View.GONE
            adultTopText?.visibility = View.VISIBLE
            parentFirstNameField?.visibility = View.GONE
            parentLastNameField?.visibility = View.GONE
            parentFirstNameText?.visibility = View.GONE
            parentLastNameText?.visibility = View.GONE
        }

        // The button was disabled above; this only wires the click to performRegister.
        submitButton?.setOnClickListener { performRegister() }

        val firstNameLayout = parentFirstNameField
        // The parent name watchers are added only for minors, which matches the FIRST_NAME and
        // LAST_NAME entries in the required set.
        if (firstNameLayout != null && isMinor) {
            firstNameLayout.editText?.addTextChangedListener(
                TextWatcherAdapter(
                    this@RegistrationActivity,
                    AccountActivity.Field.FIRST_NAME
                )
            )
        }

        val lastNameLayout = parentLastNameField
        if (lastNameLayout != null && isMinor) {
            lastNameLayout.editText?.addTextChangedListener(
                TextWatcherAdapter(
                    this@RegistrationActivity,
                    AccountActivity.Field.LAST_NAME
                )
            )
        }

        // Each watcher reports its own Field to this activity, one for each credential input.
        emailField?.editText?.addTextChangedListener(
            TextWatcherAdapter(
                this@RegistrationActivity,
                AccountActivity.Field.EMAIL
            )
        )
        passwordField?.editText?.addTextChangedListener(
            TextWatcherAdapter(
                this@RegistrationActivity,
                AccountActivity.Field.PASSWORD
            )
        )
        confirmField?.editText?.addTextChangedListener(
            TextWatcherAdapter(
                this@RegistrationActivity,
                AccountActivity.Field.CONFIRM_PASSWORD
            )
        )

        // Apart from the HIPAA preset above, contactOptOut changes only through this listener.
        contactOptInGroup?.setOnCheckedChangeListener { radioGroup, i -> onContactOptInChanged() }
    }

    /**
     * Dismisses any open dialogs and cancels requests tagged with activityTag before the base
     * class tears down.
     */
    override fun onDestroy() {
        registeringDialog?.let { ErrorDialogHelper.dismiss(it) }
        confirmationDialog?.let { ErrorDialogHelper.dismiss(it) }
        infoDialog?.let { ErrorDialogHelper.dismiss(it) }

        cancelPendingRequests(activityTag)

        super.onDestroy()
    }

    override fun screenName(): String {
        return activityTag
    }

    /** Uses the minor or adult header; the passed values are ignored.
     */
    override fun setUpContent(headerRes: Int, layoutRes: Int) {
        // For example, setUpContent(0, 0) from onCreate ends up as the minor or adult header
        // string with registration_activity.
        if (isMinor) {
            super.setUpContent(R.string.minorRegistrationHeader, R.layout.registration_activity)
        } else {
            super.setUpContent(R.string.enter_numera_data, R.layout.registration_activity)
        }
    }

    private fun onContactOptInChanged() {
        // Reports the state to the base class as the string "true" or "false" under RADIO_GROUP.
        contactOptOut = contactOptInGroup!!.getCheckedRadioButtonId() == R.id.no
        onFieldChanged(AccountActivity.Field.RADIO_GROUP, contactOptOut.toString())
    }

    /**
     * Builds the progress dialog and stores the trimmed email in the preference before the request
     * starts, so the stored email is kept even if registration fails.
     */
    fun performRegister() {
        registeringDialog = AlertDialogs.createProgressDialogWithDefaults(
            this@RegistrationActivity,
            R.string.accountRegisteringProgressMessage
        )
            .build()

        val preference = emailPreference
        if (preference != null) {
            val email = emailText?.text?.toString()?.trim() ?: ""
            preference.set(email)
        }

        // The coroutine runs in the activity's lifecycle scope and is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch {
            val dialog = registeringDialog
            val logTag = "performNetworkRequest"
            Logger2.tag(logTag).debug("----------")
            Logger2.tag(logTag).debug("About to perform a network request")
            Logger2.tag(logTag).debug("\t\tLocation: $localClassName")
            Logger2.tag(logTag).debug("\t\tName: Register a new account")

            var error: Throwable? = null
            // blockingGet waits on the IO dispatcher for the register result. The result is null
            // when networkClient is null, when register returns null, or when an exception is
            // caught below.
            val result: Boolean? = try {
                withContext(Dispatchers.IO) {
                    networkClient?.register(lifecycleScope, this@RegistrationActivity,
                        firstName, lastName,
                        parentFirstNameText?.text?.toString()?.trim() ?: "",
                        parentLastNameText?.text?.toString()?.trim() ?: "",
                        passwordText?.text?.toString() ?: "",
                        emailText?.text?.toString()?.trim() ?: "",
                        dateOfBirth, countryCode, hipaaAccepted, !contactOptOut)?.blockingGet()
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine really stops; any other throwable is
                // kept for the error handler, and the result becomes null.
                if (e is CancellationException) throw e
                error = e
                null
            }

            Logger2.tag(logTag).debug("Network request result: $result")
            // The progress dialog is dismissed whatever the outcome, before the branches below
            // run.
            if (dialog != null) {
                ErrorDialogHelper.dismissWithReason(dialog, "CoroutineUtils.performNetworkRequest()")
            }
            Logger2.tag(logTag).debug("Dismissed the progress dialog")
            val booleanValue = result ?: false
            Logger2.tag(logTag).debug("The result as a boolean: $booleanValue")

            // Since booleanValue is false whenever result is null, this branch is taken exactly on
            // a null result, and the captured error (possibly null) goes to NetworkErrorHandler.
            if (result == null && !booleanValue) {
                Logger2.tag(logTag).debug("Request was NOT successful; invoking onFailure() or handling error")
                NetworkErrorHandler.handleError(this@RegistrationActivity, error, null)
                Logger2.tag(logTag).debug("Done with performNetworkRequest()")
                Logger2.tag(logTag).debug("----------")
                return@launch
            }

            Logger2.tag(logTag).debug("Request was successful; invoking onSuccess()")
            // A false result stops here with no message and no navigation; only true continues.
            if (result != true) {
                Logger2.tag(logTag).debug("Done with performNetworkRequest()")
                Logger2.tag(logTag).debug("----------")
                return@launch
            }

            if (App.features.isEnabled(FeatureFlag.HipaaAuth) || App.features.isEnabled(FeatureFlag.RWEOptionalConfig)) {
                App.accountState.setLoginType(
                    LoginType.LOGIN
                )
            }

            // Uploads are rescheduled only when the user kept contact enabled and had been
            // accountless; in every other case the local account data is wiped.
            if (!contactOptOut && App.accountState.isAccountless()) {
                // The user had no account before, so the data collected meanwhile still has to be uploaded.
                App.accountState.setAccountless(false)

                Logger2.debug("Rescheduling DataUploadJob and ActiveSensorUploadJob to finish uploading data the user had while accontless.")
                DataUploadJob.schedule(this@RegistrationActivity)
                ActiveSensorUploadJob.schedule(this@RegistrationActivity)
            } else {
                wipeAccountData()
            }

            App.accountState.setAccountless(false)
            // The target is read right after setAccountless(false) and is attached to the start
            // intent below.
            val target =
                if (App.accountState.isAccountless()) LaunchTarget.ACCOUNT_LOGIN_ACTIVITY else LaunchTarget.APP_TOUR_ACTIVITY

            // Marks the device as having a created account, whichever branch ran above.
            AppPreferences.setNoAccount(this@RegistrationActivity, false)
            AppPreferences.setAccountCreated(this@RegistrationActivity, true)

            logEvent("account_created")

            // The injected start intent is used when present; otherwise it falls back to
            // HomeActivity's start intent.
            var intent = startIntentProvider?.get()
            if (intent == null) intent = HomeActivity.getStartIntent(this@RegistrationActivity)

            // Starts the next activity with request code 1, carrying the chosen launch target on
            // the intent.
            ActivityLauncher.startForResult(LaunchTarget.attach(intent, target), this@RegistrationActivity, 1)

            Logger2.tag(logTag).debug("Done with performNetworkRequest()")
            Logger2.tag(logTag).debug("----------")
        }
    }

    /**
     * Stops the alarm BLE service, clears the logged-in and data-upload flags, cancels alarms,
     * clears account data through the network client and cancels every notification. A progress
     * dialog is shown while these steps run. The steps run in that order on the calling coroutine,
     * and the dialog is dismissed at the end.
     */
    suspend fun wipeAccountData() {
        val context: Context = App.fromContext(this@RegistrationActivity)
        // The service is stopped through the context returned by App.fromContext rather than
        // through the activity.
        context.stopService(Intent(context, AlarmBLEService::class.java))

        wipeDataDialog = AlertDialogs.createProgressDialogWithDefaults(
            this@RegistrationActivity, R.string.loading).build()

        AppPreferences.setLoggedIn(this@RegistrationActivity, false)
        AppPreferences.setDataUploadEnabled(this@RegistrationActivity, false)
        AccountCleanup.cancelAlarms(this@RegistrationActivity, mAlarmsManager)
        // Account data is cleared only when a network client was injected; otherwise this step is
        // skipped.
        networkClient?.let { network ->
            AccountCleanup.clearAccountData(this@RegistrationActivity, network)
        }

        // Cancel notifications
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels the notifications through the system NotificationManager obtained above.
        AppPreferences.cancelAllNotifications(notificationManager)

        wipeDataDialog?.let { ErrorDialogHelper.dismissWithReason(it, "destroying dialogWipeData; finished") }
    }

    companion object
}
