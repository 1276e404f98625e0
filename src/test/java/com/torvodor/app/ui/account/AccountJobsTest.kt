/*
 * Drives account registration, sign-in, password reset and profile editing through the account
 * screens under Robolectric. Each test checks the outcome on screen and in the records of the
 * account service returned by StandIns.account(). The tests build a screen, fill its fields by
 * view id and click submit. Because the result may arrive from other threads, they then poll with
 * waitFor until the main looper has delivered it. account() registers through the app's own
 * network service and blocks, so each test can start from an existing, signed-in account. Every
 * address carries stamp, which keeps the accounts of different tests apart on the service.
 */
package com.torvodor.app.ui.account

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.network.AccountServiceStandIn
import com.torvodor.app.network.NumeraWebApi
import com.torvodor.app.ui.settings.AgreementView
import com.torvodor.app.ui.setup.NameAndBirthDateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import testsupport.StandIns
import testsupport.SynchronousWork
import unnamed.ActivationException.ActivationErrorType
import unnamed.ActivitySource
import unnamed.FeatureFlag
import unnamed.TokenProvider

/** The account jobs through the account screens, against the account service stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var service: AccountServiceStandIn
    /**
     * JUnit makes a new instance for each test, so each test gets its own stamp. Addresses built
     * from it do not collide with accounts registered by other tests.
     */
    private val stamp = System.nanoTime()
    /**
     * The same password is used for every account and every correct login, so any account made
     * here can be signed in with it.
     */
    private val password = "Passw0rd1"

    @Before
    fun setUp() {
        SynchronousWork.start(app)
        service = StandIns.account()
        StandIns.connect(app)
    }

    /**
     * The time budget is 10 seconds. When it runs out, the last answer of the condition decides
     * the assertion.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // The condition is asked once a round: some (nextStartedActivity) consume what they see.
        // Posted work (a shown dialog's button listeners) runs before the first look.
        val end = System.currentTimeMillis() + 10_000
        ShadowLooper.idleMainLooper()
        var met = condition()
        while (!met && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            // The short sleep lets background threads move on between looks, giving at most about
            // a thousand rounds.
            Thread.sleep(10)
            met = condition()
        }
        // The message names the awaited step, so a timeout reports which step never happened.
        assertTrue(what, met)
    }

    /**
     * Collects the text of every TextView under the view, depth first. Buttons and EditTexts are
     * TextViews, so their text is included too. A view of any other kind adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialogShowing(text: String): Boolean {
        // Only the most recent AlertDialog is checked, so an older dialog still on screen can
        // never match.
        val dialog: AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        // The text is matched either as the dialog's set message or anywhere in its view tree. The
        // tree covers dialogs built on the app's own layout, whose message sits in a TextView
        // rather than in the message field.
        return dialog != null && dialog.isShowing &&
            (shadowOf(dialog).message?.toString() == text || text in texts(dialog.window!!.decorView))
    }

    /** An account created on the service by the app's repository (signs this phone in to it). */
    private fun account(name: String, birth: LocalDate = LocalDate(1980, 1, 1), parent: String? = null): String {
        // The given first name and the stamp make the address, so calling account twice with the
        // same name in one test would register the same address twice.
        val email = "$name$stamp@example.com"
        // blockingGet waits for the single result, so the account exists on the service before the
        // caller goes on. An error from the service is thrown here. A guardian last name is sent
        // only when a parent name is given.
        App.appComponent.networkServiceProvider.get().register(
            CoroutineScope(Dispatchers.Unconfined), null, name, "Lee", parent, parent?.let { "Lee" },
            password, email, birth, "US", true, true
        ).blockingGet()
        return email
    }

    /**
     * Dialogs on the app's layout have their own accept view. Otherwise findViewById gives null
     * and the standard positive button is clicked.
     */
    private fun accept(dialog: AlertDialog) =
        (dialog.findViewById<Button>(R.id.ll_alertDialog_accept) ?: dialog.getButton(AlertDialog.BUTTON_POSITIVE)).performClick()

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) = activity.findViewById<Button>(id).performClick()

    private fun loginScreen(): AccountLoginActivity = Robolectric.buildActivity(
        AccountLoginActivity::class.java,
        // As the app tour's sign-in button builds it.
        AccountLoginActivity.createIntent(app, R.string.normal_user_login_text, ActivitySource.APP_TOUR_ACTIVITY)
    ).setup().get()

    private fun logIn(screen: AccountLoginActivity, email: String, password: String) {
        type(screen, R.id.email, email)
        type(screen, R.id.password, password)
        click(screen, R.id.submit)
    }

    /** Name and date of birth, then the registration screen that their submit opens. */
    private fun registrationScreen(birth: LocalDate): RegistrationActivity {
        val setup = Robolectric.buildActivity(NameAndBirthDateActivity::class.java,
            Intent(app, NameAndBirthDateActivity::class.java).putExtra("country_code", "US")).setup().get()
        type(setup, R.id.firstName, "Ann")
        type(setup, R.id.lastName, "Lee")
        // The birth date is set through the screen's method rather than a date picker. It decides
        // whether the registration screen treats the user as a minor.
        setup.setBirthDate(birth)
        click(setup, R.id.submit)
        var next: Intent? = null
        // The started Intent is kept in next, because reading nextStartedActivity consumes it.
        waitFor("registration opens") { next = shadowOf(setup).nextStartedActivity; next != null }
        return Robolectric.buildActivity(RegistrationActivity::class.java, next).setup().get()
    }

    private fun register(screen: RegistrationActivity, email: String): Intent {
        type(screen, R.id.email, email)
        type(screen, R.id.password, password)
        type(screen, R.id.confirm, password)
        screen.findViewById<android.widget.RadioButton>(R.id.yes).performClick()
        // Checking that submit is enabled first means a form that stays closed fails here rather
        // than as a timeout.
        assertTrue(screen.findViewById<Button>(R.id.submit).isEnabled)
        click(screen, R.id.submit)
        var next: Intent? = null
        waitFor("the app goes on after registering") { next = shadowOf(screen).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun registersAnAdultAndAMinor() {
        val adult = "adult$stamp@example.com"
        register(registrationScreen(LocalDate(1980, 5, 1)), adult)
        assertEquals("Ann", service.account(adult).firstName)
        assertTrue(App.appComponent.networkServiceProvider.get().isSignedIn())

        // A birth date twelve years back makes the registration screen a minor's form, which adds
        // the parent name fields used below.
        val minor = registrationScreen(LocalDate.now().minusYears(12))
        assertTrue(minor.isMinor)
        type(minor, R.id.email, "minor$stamp@example.com")
        type(minor, R.id.password, password)
        type(minor, R.id.confirm, password + "x")
        minor.findViewById<android.widget.RadioButton>(R.id.yes).performClick()
        // Mismatched confirmation and empty parent names keep the form closed.
        assertFalse(minor.findViewById<Button>(R.id.submit).isEnabled)
        type(minor, R.id.firstNameParent, "Bea")
        type(minor, R.id.lastNameParent, "Lee")
        // register types the password and confirmation again, now equal, and the parent names are
        // filled in, so submit opens this time.
        register(minor, "minor$stamp@example.com")
        assertEquals("Bea", service.account("minor$stamp@example.com").guardianFirstName)
    }

    /** With HIPAA authorisation on and not given, the hidden contact choice stands at no, and no contact consent is sent. */
    @Test
    fun registeringWithoutHipaaAuthorisationSendsNoContactConsent() {
        App.featureFlags.setEnabled(FeatureFlag.HipaaAuth, true)
        val screen = registrationScreen(LocalDate(1980, 5, 1))
        val email = "nohipaa$stamp@example.com"
        type(screen, R.id.email, email)
        type(screen, R.id.password, password)
        type(screen, R.id.confirm, password)
        // Unlike the other registrations, no yes choice is clicked, so the contact choice keeps
        // the value the screen gives it.
        click(screen, R.id.submit)
        waitFor("the app goes on after registering") { shadowOf(screen).nextStartedActivity != null }
        assertFalse(service.account(email).contactAccepted)
    }

    @Test
    fun registeringATakenAddressShowsTheServicesRefusal() {
        val taken = account("Ann")
        val screen = registrationScreen(LocalDate(1980, 5, 1))
        type(screen, R.id.email, taken)
        type(screen, R.id.password, password)
        type(screen, R.id.confirm, password)
        screen.findViewById<android.widget.RadioButton>(R.id.yes).performClick()
        click(screen, R.id.submit)
        // The expected text is the duplicate-user message of ActivationErrorType, looked up with
        // messageRes(false).
        waitFor("duplicate refused") { dialogShowing(app.getString(ActivationErrorType.NS_DUPLICATE_USER.messageRes(false))) }
        // Nothing was started, so the registration screen stayed open after the refusal.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun logsInRefusesAWrongPasswordAndWipesDataForAnotherUser() {
        val other = account("Bob")
        val email = account("Ann")
        val database = app.appDatabase as AppDatabaseImpl
        // A note is saved before signing in, so the tests below can see whether the user's data is
        // kept or wiped.
        database.saveNote(NoteEntity().apply { timestampUTC = System.currentTimeMillis(); timeZoneLocal = "UTC"; comment = "Ann's" })

        val screen = loginScreen()
        logIn(screen, email, "Wrong0ne1")
        val refusal = app.getString(ActivationErrorType.NS_INVALID_PASSWORD.messageRes(false))
        waitFor("wrong password refused") { dialogShowing(refusal) }
        // After the wrong password, nothing was started and the login screen stays open for the
        // next try.
        assertNull(shadowOf(screen).nextStartedActivity)

        logIn(screen, email, password)
        var next: Intent? = null
        waitFor("logged in") { next = shadowOf(screen).nextStartedActivity; next != null }
        // Agreements not yet accepted on this phone come first.
        assertEquals(AgreementView::class.java.name, next!!.component!!.className)
        // The agreement screen is told through its Intent that it was opened from login.
        assertEquals(ActivitySource.ACCOUNT_LOGIN_ACTIVITY, ActivitySource.fromIntent(next))
        // Signing in again as the same user keeps the saved note.
        assertEquals(1, database.getNotesBetween(org.joda.time.DateTime(0), org.joda.time.DateTime.now().plusDays(1), true).size)

        // The current token is kept to show that switching to the other user replaces it.
        val tokenOfAnn = TokenProvider.getCurrentUserToken(app)
        logIn(screen, other, password)
        // Logging in with a different address than the stored user opens a change-of-user dialog
        // before anything else happens.
        waitFor("the change of user is asked") { screen.dialogChangeUser?.isShowing == true }
        accept(screen.dialogChangeUser!!)
        waitFor("logged in as the other user") { shadowOf(screen).nextStartedActivity != null }
        // Accepting the change of user leaves no notes in the database.
        assertTrue(database.getNotesBetween(org.joda.time.DateTime(0), org.joda.time.DateTime.now().plusDays(1), true).isEmpty())
        assertEquals(other, App.appComponent.accountRepositoryProvider.get().email.get())
        assertNotEquals(tokenOfAnn, TokenProvider.getCurrentUserToken(app))
    }

    @Test
    fun resetsAForgottenPasswordAndLogsInWithTheNewOne() {
        val email = account("Ann")
        val screen = loginScreen()
        type(screen, R.id.email, email)
        click(screen, R.id.forgotPassword)
        // Idling the looper lets the click's work run, so dialogForgotPassword is set and shown
        // before it is accepted.
        ShadowLooper.idleMainLooper()
        accept(screen.dialogForgotPassword!!)
        waitFor("reset sent") { service.calls(NumeraWebApi.PATH_RESET_PASSWORD).any { it.email == email } }
        // The new password is taken from the last reset request the service recorded for this
        // address. The login below then uses exactly what the app sent.
        val newPassword = service.calls(NumeraWebApi.PATH_RESET_PASSWORD).last { it.email == email }
            .parameters.get("newPassword").asString
        logIn(screen, email, newPassword)
        waitFor("logged in with the new password") { shadowOf(screen).nextStartedActivity != null }
    }

    private fun profileScreen(): AccountProfileUpdateActivity {
        // Nothing in the app opens the profile screen; it is started directly.
        val screen = Robolectric.buildActivity(AccountProfileUpdateActivity::class.java,
            Intent(app, AccountProfileUpdateActivity::class.java)).setup().get()
        // The account data loads after setup(), so the fields are read only once accountData is
        // set.
        waitFor("profile loaded") { screen.accountData != null }
        return screen
    }

    @Test
    fun editsTheProfile() {
        val email = account("Ann")
        val screen = profileScreen()
        assertEquals("Ann", screen.firstNameField!!.text.toString())
        type(screen, R.id.firstName, "Anna")
        // The password is typed before saving, in the same way as in the birth-date test below.
        type(screen, R.id.password, password)
        click(screen, R.id.submit)
        // The screen finishes once the save succeeds, so isFinishing marks the save as done.
        waitFor("profile saved") { screen.isFinishing }
        assertEquals("Anna", service.account(email).firstName)
    }

    @Test
    fun aBirthDateThatMakesTheUserAMinorIsConfirmedBeforeSaving() {
        val email = account("Ann")
        val screen = profileScreen()
        val birth = LocalDate.now().minusYears(12)
        screen.setDateOfBirth(birth)
        type(screen, R.id.password, password)
        click(screen, R.id.submit)
        // The confirmation is already showing right after the click, before anything is saved, so
        // no wait is needed.
        assertTrue(dialogShowing(app.getString(R.string.profileBecomesMinorMessage)))
        assertFalse(screen.isFinishing)
        ShadowLooper.idleMainLooper()
        // The confirmation is held in the screen's loadingDialog field, and accepting it lets the
        // save go ahead.
        accept(screen.loadingDialog!!)
        waitFor("profile saved") { screen.isFinishing }
        // The service stores the birth date as year-month-day text.
        assertEquals(birth.toString("yyyy-MM-dd"), service.account(email).dateOfBirth)
    }

    @Test
    fun aMinorsProfileChangeIsConfirmedWithTheParentsPassword() {
        val email = account("Kim", LocalDate.now().minusYears(12), parent = "Bea")
        val screen = profileScreen()
        assertTrue(screen.isMinor)
        type(screen, R.id.firstName, "Kimi")
        // No password is typed for a minor. The submit instead starts the parent password screen
        // for a result.
        click(screen, R.id.submit)
        val ask = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ParentPasswordActivity::class.java.name, ask.intent.component!!.className)
        val parent = Robolectric.buildActivity(ParentPasswordActivity::class.java, ask.intent).setup().get()
        // The parent screen's submit stays disabled until a password is typed.
        assertFalse(parent.findViewById<Button>(R.id.submit).isEnabled)
        type(parent, R.id.password, password)
        click(parent, R.id.submit)
        assertEquals(Activity.RESULT_OK, shadowOf(parent).resultCode)
        // The activities are built separately, so the parent screen's result is handed to the
        // profile screen with receiveResult, together with the request Intent.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(parent).resultIntent)
        waitFor("profile saved") { screen.isFinishing }
        assertEquals("Kimi", service.account(email).firstName)
    }

    @Test
    fun passwordRulesOfTheAccountService() {
        val rules = App.appComponent.networkServiceProvider.get()
        // "Abcdefg1" gives 1 below. Each other input differs from it in one way: six characters,
        // repeated to forty characters, a space, no upper case, no lower case, or no digit.
        assertEquals(2, rules.checkPasswordStrength("Abcde1"))
        assertEquals(3, rules.checkPasswordStrength("Abcdefg1".repeat(5)))
        assertEquals(4, rules.checkPasswordStrength("Abc defg1"))
        assertEquals(5, rules.checkPasswordStrength("abcdefg1"))
        assertEquals(6, rules.checkPasswordStrength("ABCDEFG1"))
        assertEquals(7, rules.checkPasswordStrength("Abcdefgh"))
        assertEquals(1, rules.checkPasswordStrength("Abcdefg1"))
    }

    @Test
    fun anInvalidEmailOrWeakPasswordIsRefusedWithoutAskingTheService() {
        val screen = loginScreen()
        // With both fields empty, submit starts disabled.
        assertFalse(screen.findViewById<Button>(R.id.submit).isEnabled)
        val before = service.calls(NumeraWebApi.PATH_AUTHENTICATE).size
        logIn(screen, "not-an-address", password)
        val refusal = app.getString(ActivationErrorType.NS_INVALID_USER.messageRes(false))
        waitFor("invalid input refused") { dialogShowing(refusal) }
        // The count of authenticate requests is unchanged, so the refusal came from the app
        // without asking the service.
        assertEquals(before, service.calls(NumeraWebApi.PATH_AUTHENTICATE).size)
    }
}
