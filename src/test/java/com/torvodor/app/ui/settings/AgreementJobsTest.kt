/*
 * Robolectric tests walk AgreementView through its accept, decline and consent paths. Onboarding
 * helpers open the screen and wait for each agreement fragment by its type key. Each test checks
 * three things: the activity started next, the acceptance state or preferences read through
 * PreferenceEditors, and WorkManager jobs found by tag. A test WorkManager is installed before
 * each test so those jobs can be queried at once.
 */
package com.torvodor.app.ui.settings

import android.widget.RadioButton
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.setup.CountrySelectionActivity
import com.torvodor.app.ui.setup.NameAndBirthDateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.LoadingWebViewShadow
import testsupport.Onboarding
import testsupport.StandIns
import testsupport.StartPath
import unnamed.ActivitySource
import unnamed.AgreementType
import unnamed.AppState
import unnamed.FeatureFlag
import unnamed.KEY_AGREEMENTS_PENDING
import unnamed.PreferenceEditors

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadingWebViewShadow::class])
class AgreementJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun workManager() {
        // Replaces WorkManager with a test instance whose SynchronousExecutor runs work on the
        // calling thread, so enqueued jobs are visible to scheduled() right away.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /**
     * True when at least one job carries the tag, whatever its state. The get() blocks on the
     * returned future.
     */
    private fun scheduled(tag: String) = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().isNotEmpty()

    /**
     * The !! makes a missing preferences object fail the test at once.
     */
    private fun prefs() = PreferenceEditors.getPreferences(app, false)!!

    /** Terms and privacy notice are downloaded, read and accepted in turn; then name and date of birth. */
    @Test
    fun acceptedAgreementsLeadToNameAndBirthDate() {
        val screen = Onboarding.agreementScreen(Onboarding.agreementsIntent())
        val terms = Onboarding.awaitShown(screen, AgreementType.TERMS_OF_USE.key)
        val termsAgreement = terms.dialogs!!.agreement
        // The regex fixes the tail termsOfUse/1/index.html of the file URL loaded into the
        // agreement's WebView and allows any path before it.
        assertTrue(shadowOf(terms.getAgreementWebView()).lastLoadedUrl.matches(Regex("file://.*/termsOfUse/1/index.html")))

        // Accepting with the box unchecked only shows a dialog and leaves the terms unaccepted.
        // After the dialog is dismissed and the box checked, the same button accepts.
        terms.getAcceptButton()!!.performClick()
        assertTrue(terms.dialogs!!.dialog.isShowing)
        assertFalse(termsAgreement.isAccepted(app))
        terms.dialogs!!.dialog.dismiss()
        terms.checkBox!!.isChecked = true
        terms.getAcceptButton()!!.performClick()
        assertTrue(termsAgreement.isAccepted(app))

        val privacy = Onboarding.awaitShown(screen, AgreementType.PRIVACY_NOTICE.key)
        privacy.checkBox!!.isChecked = true
        privacy.getAcceptButton()!!.performClick()
        // Accepting the privacy notice last starts NameAndBirthDateActivity with the country code
        // "DE". KEY_AGREEMENTS_PENDING is read with a default of true, so false proves it was
        // written.
        val next = StartPath.awaitStarted(screen)
        assertEquals(NameAndBirthDateActivity::class.java.name, next.component!!.className)
        assertEquals("DE", next.getStringExtra("country_code"))
        assertFalse(prefs().getBoolean(KEY_AGREEMENTS_PENDING, true))
    }

    /** Declining the terms during registration reports a sign-out and goes back to country selection. */
    @Test
    fun declinedTermsGoBackToCountrySelection() {
        val screen = Onboarding.agreementScreen(Onboarding.agreementsIntent())
        val terms = Onboarding.awaitShown(screen, AgreementType.TERMS_OF_USE.key)
        terms.getDeclineButton()!!.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(CountrySelectionActivity::class.java.name, next.component!!.className)
        // The intent records ACCOUNT_LOGIN_ACTIVITY as its source, and the sign-out upload job is
        // queued under its tag.
        assertEquals(ActivitySource.ACCOUNT_LOGIN_ACTIVITY, ActivitySource.fromIntent(next))
        assertFalse(terms.dialogs!!.agreement.isAccepted(app))
        assertTrue(scheduled("signout_upload_tag"))
    }

    /** HIPAA and research consents (as the base screen's re-check shows them): each answer is stored and uploaded. */
    @Test
    fun hipaaAndResearchAnswersAreStoredAndUploaded() {
        StandIns.connect(app)
        // On home, for a user whose sign-in stored both consents as unanswered, with both consent features on.
        App.stateManager.state = AppState.HOME
        // Both consent times are set to -1, the unanswered state described above, before the two
        // features are switched on.
        App.appComponent.hipaaConsentTimeProvider.get().set(-1L)
        App.appComponent.rweConsentTimeProvider.get().set(-1L)
        App.featureFlags.setEnabled(FeatureFlag.HipaaAuth, true)
        App.featureFlags.setEnabled(FeatureFlag.RWEOptionalConfig, true)
        val types = arrayListOf(App.appComponent.agreementOf(AgreementType.HIPAA), App.appComponent.agreementOf(AgreementType.RWE))
        // The !! fails the test if createIntent returns null for these agreements.
        val screen = Onboarding.agreementScreen(AgreementView.createIntent(app, ArrayList(types))!!)
        val hipaa = Onboarding.awaitShown(screen, AgreementType.HIPAA.key)
        hipaa.requireView().findViewById<RadioButton>(R.id.radioButtonHipaaYes).isChecked = true
        hipaa.getAcceptButton()!!.performClick()
        // A yes answer followed by accept stores "ACCEPTED", marks an "accept" upload as requested
        // and queues the HIPAA upload job.
        assertEquals("ACCEPTED", prefs().getString("hipaa_acceptance_response", null))
        assertEquals("accept", prefs().getString("hipaa_consent_upload_requested", null))
        assertTrue(scheduled("hipaa_upload_tag"))

        val rwe = Onboarding.awaitShown(screen, AgreementType.RWE.key)
        rwe.getDeclineButton()!!.performClick()
        // Read with a default of true, so false proves the decline was stored. The upload is
        // requested as "reject".
        assertFalse(prefs().getBoolean("did_user_accept_rwe", true))
        assertEquals("reject", prefs().getString("rwe_consent_upload_requested", null))
        assertTrue(scheduled("rwe_upload_tag"))
        val next = StartPath.awaitStarted(screen)
        // After the last consent, the next screen is whatever startIntentProvider returns,
        // compared by component.
        assertEquals(App.appComponent.startIntentProvider.get().component, next.component)
    }
}
