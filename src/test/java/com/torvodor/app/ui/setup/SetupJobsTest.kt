/*
 * Robolectric tests of the sign-up screens before registration: country selection, then name and
 * date of birth. They check the extras on each started intent and the exit state in
 * App.activityTracker. They also check the date-of-birth check's answers for a minor, a failing
 * account call and a missing network. pickDate drives the calendar picker, and StandIns.account
 * can make the check fail and count calls to its path.
 */
package com.torvodor.app.ui.setup

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.account.RegistrationActivity
import com.torvodor.app.ui.apptour.AppTourActivity
import com.torvodor.app.ui.settings.AgreementView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.LoadingWebViewShadow
import testsupport.Onboarding
import testsupport.StandIns
import testsupport.StartPath
import unnamed.ActivitySource
import unnamed.Agreement
import unnamed.AgreementType
import unnamed.ExitState

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadingWebViewShadow::class])
class SetupJobsTest {

    /** The country screen shows the configured country and starts account creation with its agreements. */
    @Test
    fun countryStartsAccountCreation() {
        val intent = Onboarding.countryIntent()
        assertEquals(CountrySelectionActivity::class.java.name, intent.component!!.className)
        val country = Robolectric.buildActivity(CountrySelectionActivity::class.java, intent).setup().get()
        assertEquals("DE", country.findViewById<EditText>(R.id.country).text.toString())
        val learnMore = country.findViewById<Button>(R.id.learnMore_countrySelection)
        assertEquals(View.VISIBLE, learnMore.visibility)

        country.findViewById<Button>(R.id.next).performClick()
        val next = shadowOf(country).nextStartedActivity
        assertEquals(AgreementView::class.java.name, next.component!!.className)
        // The agreements travel as a parcelable list under this key, terms before privacy notice.
        val agreements = next.getParcelableArrayListExtra<Agreement>("com.torvodor.app.ui.settings.AgreementAcceptance")!!
        assertEquals(listOf(AgreementType.TERMS_OF_USE, AgreementType.PRIVACY_NOTICE), agreements.map { it.type })
        assertEquals(ActivitySource.COUNTRY_SELECTION_ACTIVITY, ActivitySource.fromIntent(next))
        // Pressing next also sets the shared exit state to BIRTHDATE.
        assertEquals(ExitState.BIRTHDATE, App.activityTracker.exitState)

        // nextStartedActivity returns started intents in order, so the AgreementView intent has
        // already been taken and this one is the tour.
        learnMore.performClick()
        assertEquals(AppTourActivity::class.java.name, shadowOf(country).nextStartedActivity.component!!.className)
    }

    private fun pickDate(screen: NameAndBirthDateActivity, date: LocalDate) {
        screen.birthDateField.performClick()
        StartPath.idle()
        val picker = screen.supportFragmentManager.findFragmentByTag("calendar_picker") as DatePickerDialog
        // onDayOfMonthSelected takes a zero-based month while monthOfYear is one-based, so March
        // (3) is passed as 2.
        picker.onDayOfMonthSelected(date.year, date.monthOfYear - 1, date.dayOfMonth)
        picker.requireView().findViewById<Button>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        StartPath.idle()
    }

    /** After the agreements, name and date of birth are checked and registration opens for an adult. */
    @Test
    fun nameAndBirthDateOpenRegistration() {
        val intent = Onboarding.nameAndBirthDateIntent()
        assertEquals(NameAndBirthDateActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(NameAndBirthDateActivity::class.java, intent).setup().get()
        screen.firstNameField.setText("Ann")
        // The trailing space is kept here, and the lastName extra is expected as "Lee" without it.
        screen.lastNameField.setText("Lee ")
        StartPath.idle()
        // Names alone leave submit disabled; a picked date enables it.
        assertFalse(screen.submitButton.isEnabled)
        pickDate(screen, LocalDate(1985, 3, 14))
        assertTrue(screen.submitButton.isEnabled)

        screen.submitButton.performClick()
        val registration = StartPath.awaitStarted(screen)
        assertEquals(RegistrationActivity::class.java.name, registration.component!!.className)
        // Born in 1985, so not a minor. The extra is read with a default of true, so a missing
        // extra fails.
        assertFalse(registration.getBooleanExtra("isMinor", true))
        assertEquals("DE", registration.getStringExtra("countryCode"))
        assertEquals("Lee", registration.getStringExtra("lastName"))
        assertEquals(LocalDate(1985, 3, 14), registration.getSerializableExtra("dateOfBirth"))
    }

    /** The DOB check: a minor is told to registration; a failed check shows an error; offline nothing is sent. */
    @Test
    fun dateOfBirthCheckAnswers() {
        StandIns.connect(RuntimeEnvironment.getApplication())
        // The intent is built by hand with only country_code "DE", not through the onboarding
        // path.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), NameAndBirthDateActivity::class.java)
            .putExtra("country_code", "DE")
        val screen = Robolectric.buildActivity(NameAndBirthDateActivity::class.java, intent).setup().get()
        screen.firstNameField.setText("Kim")
        screen.lastNameField.setText("Roe")
        // Born exactly 17 years ago, so isMinor must be true; the default of false makes a missing
        // extra fail.
        pickDate(screen, LocalDate.now().minusYears(17))
        screen.submitButton.performClick()
        assertTrue(StartPath.awaitStarted(screen).getBooleanExtra("isMinor", false))

        StandIns.account().setFailing(true)
        screen.submitButton.performClick()
        // Waits until an error dialog is showing and the progress dialog has closed. No activity
        // may then be started.
        StartPath.awaitUntil("error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && !screen.progressDialog3.isShowing }
        assertNull(shadowOf(screen).nextStartedActivity)
        // Failing is turned off again so the offline step below is not affected.
        StandIns.account().setFailing(false)

        // The call count is taken before going offline so the later count can be compared with it.
        val calls = StandIns.account().calls(com.torvodor.app.network.NumeraWebApi.PATH_VERIFY_DOB).size
        val connectivity = screen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the submit must show networkDialog and leave the call count
        // unchanged, so no request is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        screen.submitButton.performClick()
        StartPath.idle()
        assertTrue(screen.networkDialog.isShowing)
        assertEquals(calls, StandIns.account().calls(com.torvodor.app.network.NumeraWebApi.PATH_VERIFY_DOB).size)
    }
}
