/*
 * Lets a signed-in user edit their profile and sends the changes to the account service. onCreate
 * restores the account data, the minor flag and the date of birth from saved state, then either
 * reports a missing network or launches AccountDataRequest with a progress dialog. setupLayout
 * inflates the adult or minor form into the view stub and wires the date picker, the submit button
 * and the per-field watchers. A submit takes one of three paths: a confirmation dialog when the
 * new date of birth makes the user a minor, a round trip through ParentPasswordActivity for a
 * minor, or a direct call to submit. submit runs the request on a coroutine and closes the screen
 * on success.
 */
package com.torvodor.app.ui.account

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.lifecycleScope

import com.freestylelibre.app.es.R
import com.torvodor.app.network.NetworkService
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.LocalDate
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

import unnamed.AccountDataRequest
import unnamed.AgeLimits
import unnamed.AlertDialogs
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.DialogExtensions
import unnamed.DialogUtils
import unnamed.Dialogs
import unnamed.FormData
import unnamed.Logger
import unnamed.NetworkErrors
import unnamed.NoNetworkDialogListener
import unnamed.ProfileUpdateConfirmListener
import unnamed.ResetCallbackHolder
import unnamed.TimeUtils

/**
 * Acts as its own DatePickerDialog listener, so showDatePicker passes this and a picked date
 * arrives in onDateSet.
 */
class AccountProfileUpdateActivity : AccountActivity(), DatePickerDialog.OnDateSetListener {
    @JvmField var firstNameField: EditText? = null
    @JvmField var lastNameField: EditText? = null
    @JvmField var parentFirstNameField: EditText? = null
    @JvmField var parentLastNameField: EditText? = null
    @JvmField var emailField: EditText? = null
    @JvmField var countryField: EditText? = null
    @JvmField var passwordField: EditText? = null
    @JvmField var dateOfBirthField: EditText? = null
    @JvmField var submitButton: Button? = null
    @JvmField var loadingDialog: AlertDialog? = null
    @JvmField var progressDialog: AlertDialog? = null
    @JvmField var networkService: NetworkService? = null
    /**
     * Only an explicit false blocks a request; a missing holder or a null value lets onCreate and
     * submit go ahead.
     */
    @JvmField var networkAvailable: ResetCallbackHolder<Boolean>? = null

    /**
     * Restored from saved state, and read for the stored date of birth, the parent names, the age
     * of majority and the country sent with the request.
     */
    @JvmField var accountData: NetworkService.SessionResponse? = null
    /**
     * Picks the minor layout and the parent-password path; it must be set before setupLayout runs,
     * because the view stub inflates only once.
     */
    @JvmField var isMinor: Boolean = false
    /**
     * Holds the date in ISO basic form from saved state; it is parsed into dateOfBirth only when
     * account data was restored as well.
     */
    @JvmField var dateOfBirthText: String? = null
    /**
     * Set through setDateOfBirth; used in the under-age check and sent with the request.
     */
    @JvmField var dateOfBirth: LocalDate? = null

    /**
     * setDateOfBirth keeps here the value it replaces.
     */
    @JvmField var previousDateOfBirth: LocalDate? = null
    /** The form values of a minor's change while the parent's password is asked for. */
    @JvmField var pendingSubmit: Array<String>? = null
    @JvmField var logTag = "AccountProfileUpdateActivity"

    /**
     * Does nothing for a null component and leaves the injected fields null; the cast throws for
     * any other AppComponent implementation.
     */
    override fun injectDependencies(autoComp: AppComponent?) {
        if (autoComp != null) {
            val component = autoComp as AppComponentImpl
            analytics = component.analyticsProvider.get()
            appDatabase = component.appDatabaseProvider.get()
            timeSource = component.timeSourceProvider.get()
            val alarmManager: AlarmManager = component.alarmManagerProvider.get()
            accountRepository = component.accountRepositoryProvider.get()
            networkService = component.networkServiceProvider.get()
            networkAvailable = component.networkAvailable
        }
    }

    /**
     * The picker gives a zero-based month and Joda expects a one-based one, so a picked month 0
     * becomes month 1.
     */
    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        setDateOfBirth(LocalDate(year, monthOfYear + 1, dayOfMonth))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initActionBar()

        // Reads back what onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null) {
            accountData = savedInstanceState.getSerializable(KEY_ACCOUNT_DATA) as NetworkService.SessionResponse?
            isMinor = savedInstanceState.getBoolean(KEY_ACCOUNT_IS_USER_A_MINOR)
            dateOfBirthText = savedInstanceState.getString(KEY_DATE_OF_BIRTH)
        }

        // The form is inflated here only when account data came back from saved state; the saved
        // date is parsed with the same ISO basic format it was written in and shown in the field.
        if (accountData != null) {
            setupLayout(0, 0)

            dateOfBirthText?.let {
                setDateOfBirth(ISODateTimeFormat.basicDate().parseLocalDate(it))
            }
        }

        // The dialog is handed to AccountDataRequest, which runs on the lifecycle scope and is
        // therefore cancelled when the activity is destroyed.
        val dialog = DialogExtensions.create(Dialogs.progress(this, R.string.loading, 24))
        // With no network, an error dialog with NoNetworkDialogListener is shown instead and no
        // data request starts.
        if  (networkAvailable?.get() == false) {
            Dialogs.error(this, 0, R.string.networkNotConnectedProfileUpdate, NoNetworkDialogListener(this)).show()
        }
        else  {
            lifecycleScope.launch(block = AccountDataRequest(this, dialog))
        }
    }

    /**
     * Dismisses both dialogs before cleanUp and the superclass teardown; a null dialog is skipped.
     */
    public override fun onDestroy() {
        loadingDialog?.let { DialogUtils.dismissQuietly(it) }
        progressDialog?.let { DialogUtils.dismissQuietly(it) }

        cleanUp(logTag)

        super.onDestroy()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Written in ISO basic form, the format onCreate parses. Nothing is written when no date
        // is set, so onCreate has no date to restore.
        dateOfBirth?.let { outState.putString(KEY_DATE_OF_BIRTH, ISODateTimeFormat.basicDate().print(it)) }
        outState.putSerializable(KEY_ACCOUNT_DATA, accountData)
        outState.putBoolean(KEY_ACCOUNT_IS_USER_A_MINOR, isMinor)
    }

    override fun getLogTag(): String {
        return logTag
    }

    /**
     * Both arguments are ignored; the content layout depends only on isMinor.
     */
    override fun setupLayout(messageResId: Int, contentResId: Int) {
        val contentLayoutId = when {
            isMinor -> R.layout.account_profile_update_minor_content
            else -> R.layout.account_profile_update_adult_content
        }

        // Android replaces a ViewStub with its layout on inflate, so a later call finds no stub
        // and inflates nothing.
        findViewById<ViewStub>(R.id.viewStubAccountActivity)?.apply {
            layoutResource = contentLayoutId
            inflate()
        }

        // A view missing from the inflated layout comes back null, and every later use of these
        // fields goes through a safe call.
        firstNameField = findViewById(R.id.firstName) as EditText?
        lastNameField = findViewById(R.id.lastName) as EditText?
        parentFirstNameField = findViewById(R.id.parentFirstName) as EditText?
        parentLastNameField = findViewById(R.id.parentLastName) as EditText?
        emailField = findViewById(R.id.email) as EditText?
        countryField = findViewById(R.id.country) as EditText?
        passwordField = findViewById(R.id.password) as EditText?
        dateOfBirthField = findViewById(R.id.dateOfBirth) as EditText?
        submitButton = findViewById(R.id.submit) as Button?

        dateOfBirthField?.apply {
            // Opening the picker on focus and on click covers both the first tap, which only gives
            // focus, and a tap while the field already has focus.
            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    showDatePicker()
                }
            }
            setOnClickListener { showDatePicker() }
        }

        // orEmpty turns a missing view or text into an empty string, so this listener never hands
        // null to submit.
        submitButton?.setOnClickListener {
            val firstName = firstNameField?.text?.toString().orEmpty()
            val lastName = lastNameField?.text?.toString().orEmpty()
            val parentFirstName = parentFirstNameField?.text?.toString().orEmpty()
            val parentLastName = parentLastNameField?.text?.toString().orEmpty()
            val email = emailField?.text?.toString().orEmpty()
            val password = passwordField?.text?.toString().orEmpty()

            // A date of birth that turns the user into a minor is confirmed first. A minor's
            // change is confirmed with the parent's password, asked for on its own screen.
            if (needsParentDetails()) {
                // The dialog carries all six form values to ProfileUpdateConfirmListener; nothing
                // is sent from this branch.
                loadingDialog = DialogUtils.createDialog(AlertDialogs.createCustomButtonDialog(this, R.string.profileBecomesMinorMessage,
                        ProfileUpdateConfirmListener(this, firstName, lastName, password, email, parentFirstName, parentLastName)))
            } else if (isMinor) {
                // The form's own password is left out: onActivityResult reads these five values by
                // index and sends the parent's password in its place.
                pendingSubmit = arrayOf(firstName, lastName, email, parentFirstName, parentLastName)
                startActivityForResult(Intent(this, ParentPasswordActivity::class.java), REQUEST_PARENT_PASSWORD)
            } else {
                submit(firstName, lastName, password, email, parentFirstName, parentLastName)
            }
        }

        // Each watcher reports its own field to the shared form validation.
        firstNameField?.addTextChangedListener(FormData(this@AccountProfileUpdateActivity, AccountActivity.FormField.FIRST_NAME))
        lastNameField?.addTextChangedListener(FormData(this@AccountProfileUpdateActivity, AccountActivity.FormField.LAST_NAME))
        emailField?.addTextChangedListener(FormData(this@AccountProfileUpdateActivity, AccountActivity.FormField.EMAIL))
        passwordField?.addTextChangedListener(FormData(this@AccountProfileUpdateActivity, AccountActivity.FormField.PASSWORD))
        dateOfBirthField?.addTextChangedListener(FormData(this@AccountProfileUpdateActivity, AccountActivity.FormField.DATE_OF_BIRTH))

        // The parent name fields get watchers only in the minor layout.
        if (isMinor) {
            parentFirstNameField?.addTextChangedListener(FormData(this@AccountProfileUpdateActivity, AccountActivity.FormField.FIRST_NAME_PARENT))
            parentLastNameField?.addTextChangedListener(FormData(this@AccountProfileUpdateActivity, AccountActivity.FormField.LAST_NAME_PARENT))
        }
    }

    /** The parent's password came back: the pending change of a minor's profile is sent with it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val values = pendingSubmit
        // A cancel, another request code or no pending values sends nothing; a result without the
        // extra sends a null password.
        if (requestCode == REQUEST_PARENT_PASSWORD && resultCode == Activity.RESULT_OK && values != null) {
            // The indices follow the array built in the submit listener: 0 and 1 are the user's
            // names, 2 is the email, and 3 and 4 are the parent names.
            submit(values[0], values[1], data?.getStringExtra(ParentPasswordActivity.EXTRA_PASSWORD), values[2], values[3], values[4])
        }
    }

    // True when the entered date makes the user under age while the stored one does not,
    // and no parent names are on record yet.
    fun needsParentDetails(): Boolean {
        // A null parent name counts as no name on record, so the elvis gives true and parent
        // details are asked for.
        return isUnderAge(dateOfBirth) &&
                !isUnderAge(accountData?.dateOfBirth) &&
                (accountData?.parentFirstName?.isBlank() ?: true) &&
                (accountData?.parentLastName?.isBlank() ?: true)
    }

    /**
     * Counts full years from the date to today and compares them with the account's age of
     * majority, so 17 full years against 18 gives true and 18 gives false. A null date is never
     * under age, and without account data the threshold falls to 0, so only a future date would
     * count.
     */
    fun isUnderAge(dateToCheckAgainst: LocalDate?): Boolean {
        if (dateToCheckAgainst != null) {
            val now = TimeUtils.now(timeSource)?.toLocalDate()

            if (Years.yearsBetween(dateToCheckAgainst, now).years < accountData?.ageOfMajority ?: 0) {
                return true
            }
        }
        return false
    }

    fun showDatePicker() {

        val now = TimeUtils.now(timeSource)
        // If dateOfBirth is not set, the calendar picker defaults to the minimum age.
        val dateOfBirth = dateOfBirth
                ?: now?.toLocalDate()?.minus(AgeLimits.MINIMUM_AGE)

        // The picker expects a zero-based month.
        val dialog = DatePickerDialog.newInstance(this,
                dateOfBirth?.year ?: 0,
                dateOfBirth?.monthOfYear?.minus(1) ?: 0,
                dateOfBirth?.dayOfMonth ?: 0)

        // This reads the field, not the local fallback, so the year list opens first only while no
        // date has been chosen.
        dialog.showYearPickerFirst(this.dateOfBirth == null)
        // Capped at today so that no future date can be picked; the cap is skipped when the time
        // source gives no time.
        now?.toCalendar(Locale.getDefault())?.let { dialog.setMaxDate(it) }
        dialog.dismissOnPause(true)
        dialog.show(supportFragmentManager, "calendar_picker")
    }

    /**
     * Formats the date in Joda's short style for the field, or clears the field on null. setText
     * also fires the DATE_OF_BIRTH watcher.
     */
    fun setDateOfBirth(dateOfBirth: LocalDate?) {
        previousDateOfBirth = this.dateOfBirth
        this.dateOfBirth = dateOfBirth

        dateOfBirth?.let {
            val dateFormatter = DateTimeFormat.shortDate().withLocale(null)
            dateOfBirthField?.setText(dateFormatter.print(dateOfBirth))
        } ?: run {
            dateOfBirthField?.setText(null)
        }
    }

    fun submit(firstName: String?, lastName: String?, password: String?, email: String?,
               parentFirstName: String?, parentLastName: String?) {

        // When the network is known to be down, nothing is sent and only an error dialog is shown;
        // it is stored in loadingDialog so onDestroy dismisses it.
        if  (networkAvailable?.get() == false) {
            loadingDialog = Dialogs.error(this, 0, R.string.networkNotConnectedProfileUpdate,
                    DialogExtensions.NoOpClickListener.INSTANCE).show()
        }
        else  {
            // Kept in progressDialog for onDestroy, and copied by the coroutine below before the
            // field can change.
            progressDialog = Dialogs.progress(this, R.string.accountUpdateProgressMessage, 24).show()

            lifecycleScope.launch {
                val progress = progressDialog

                Logger.tag("performNetworkRequest").debug("----------")
                Logger.tag("performNetworkRequest").debug("About to perform a network request")
                Logger.tag("performNetworkRequest").debug("\t\tLocation: $localClassName")
                Logger.tag("performNetworkRequest").debug("\t\tName: Change account data")

                var error: Throwable? = null
                val result: Any? = try {
                    withContext(Dispatchers.IO) {
                        // blockingGet blocks the calling thread, hence the IO dispatcher.
                        // The e-mail address cannot change here: the service signs in with the stored
                        // one, then stores the rest of the form.
                        networkService?.signIn(this@launch,
                                applicationContext,
                                firstName,
                                lastName,
                                parentFirstName,
                                dateOfBirth,
                                password,
                                parentLastName,
                                accountData?.country,
                                Locale.getDefault().toLanguageTag())?.blockingGet()
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that a cancelled scope, as on destroy, ends the coroutine
                    // instead of counting as a failed request.
                    throw e
                } catch (e: Throwable) {
                    // Any other failure is kept for NetworkErrors.handle and leaves the result
                    // null.
                    error = e
                    null
                }
                Logger.tag("performNetworkRequest").debug("Network request result: $result")

                // Dismiss the progress dialog (if necessary)
                progress?.let { DialogUtils.dismissWithStyledButtons(it, "CoroutineUtils.performNetworkRequest()") }
                Logger.tag("performNetworkRequest").debug("Dismissed the progress dialog")

                // Only a Boolean true counts as successful here.
                val isSuccessful = result is Boolean && result
                Logger.tag("performNetworkRequest").debug("The result as a boolean: $isSuccessful")

                // isSuccessful is false whenever result is null, so only a null result, from an
                // exception or a missing service, takes this branch, and the error passed may then
                // be null.
                if (result == null && !isSuccessful) {
                    Logger.tag("performNetworkRequest").debug("Request was NOT successful; invoking onFailure() or handling error")
                    NetworkErrors.handle(this@AccountProfileUpdateActivity, error, null)
                }
                else {
                    Logger.tag("performNetworkRequest").debug("Request was successful; invoking onSuccess()")
                    // Only SUCCESSFUL closes the activity; any other non-null result, a Boolean
                    // true included, leaves the screen open.
                    if (result == NetworkService.ResponseStatus.SUCCESSFUL) finish()
                }
                Logger.tag("performNetworkRequest").debug("Done with performNetworkRequest()")
                Logger.tag("performNetworkRequest").debug("----------")
            }
        }
    }

    companion object {
        private const val KEY_ACCOUNT_DATA = "accountData"
        private const val KEY_ACCOUNT_IS_USER_A_MINOR = "isUserAMinor"
        private const val KEY_DATE_OF_BIRTH = "KEY_DATE_OF_BIRTH"
        /**
         * Matched in onActivityResult to recognise the parent-password result.
         */
        private const val REQUEST_PARENT_PASSWORD = 7
    }
}
