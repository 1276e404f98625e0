package com.torvodor.app.jobs

import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag
import com.torvodor.app.core.App
import com.torvodor.app.database.AppDatabaseImpl
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.network.AccountServiceStandIn
import com.torvodor.app.network.NumeraWebApi
import com.torvodor.app.receivers.ActiveSensorUploadReceiver
import com.torvodor.app.receivers.DataUploadReceiver
import com.torvodor.app.receivers.LicenseCheckReceiver
import com.torvodor.app.ui.common.LogoutActivity
import com.torvodor.app.ui.settings.AgreementView
import android.widget.Button
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import unnamed.Agreement
import unnamed.AgreementType
import unnamed.AppConfigRepository
import unnamed.ConsentState
import unnamed.TokenProvider

/** The background jobs as the app schedules them, against the account service stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var service: AccountServiceStandIn
    private val email = "user${System.nanoTime()}@example.com"

    @Before
    fun setUp() {
        SynchronousWork.start(app)
        service = StandIns.account()
        StandIns.connect(app)
        // The jobs' bookkeeping lives in statics, which a new process would start empty.
        DataUploadJob.updateJobState(AbstractJob.JobState.DONE)
        ActiveSensorUploadJob.updateJobState(AbstractJob.JobState.DONE)
        LicenseCheckJob.updateJobState(AbstractJob.JobState.DONE)
        for (i in 0..2) ConsentResponseUploadJob.updateJobState(AbstractJob.JobState.DONE, i)
    }

    private fun signIn() {
        App.appComponent.networkServiceProvider.get().register(
            CoroutineScope(Dispatchers.Unconfined), null, "Ann", "Lee", null, null, "Passw0rd1",
            email, LocalDate(1980, 1, 1), "US", true, true
        ).blockingGet()
    }

    private fun work(tag: String) = WorkManager.getInstance(app).getWorkInfosByTag(tag).get()

    private fun queued(tag: String) = work(tag).filter { it.state == WorkInfo.State.ENQUEUED }

    /** Runs the main looper until done() holds, for five seconds at most (work may run off the main thread). */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
    }

    /** The failed run queued one retry a minute later; it now runs against a working service. */
    private fun runRetry(tag: String, delayMillis: Long = 60_000L) {
        val retry = queued(tag).single()
        assertEquals(delayMillis, retry.initialDelayMillis)
        service.setFailing(false)
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(retry.id)
        assertTrue(queued(tag).isEmpty())
    }

    @Test
    fun dataAndActiveSensorUploadsRunOnTheirBroadcasts() {
        signIn()
        (app.appDatabase as AppDatabaseImpl).saveNote(NoteEntity().apply {
            timestampUTC = System.currentTimeMillis() - 60_000
            timeZoneLocal = "UTC"
            comment = "walk"
        })
        // A running sensor joined, then scanned twice: 142 mg/dL, then 124 with 130 in its history.
        val sensors = App.appComponent.sensorControllerProvider.get()
        for ((glucose, previous) in listOf(142 to 0, 124 to 130)) {
            val image = SensorTag.memoryImage(SensorTag.FAMILY_PLAIN, SensorTag.STATE_RUNNING, 600, glucose, previous, byteArrayOf(2, 3, 4, 5, 6, 7), 0)
            sensors.startSensor(StandIns.sensorTag(image), SensorTag.parse(image).serialNumber, null, null, null)
            sensors.scanSensor(StandIns.sensorTag(image))
        }
        fun uploaded(kind: String) = service.calls(NumeraWebApi.PATH_UPLOAD).filter { it.email == email }
            .flatMap { it.parameters["deviceData"].asJsonObject[kind].asJsonArray.map { reading -> reading.asJsonObject["value"].asInt } }
        fun upload() {
            app.sendBroadcast(Intent(app, DataUploadReceiver::class.java))
            ShadowLooper.idleMainLooper()
        }
        service.setFailing(true)
        upload()
        runRetry(DataUploadJob.DATA_UPLOAD_TAG)
        assertEquals(1, service.calls(NumeraWebApi.PATH_UPLOAD).count { it.email == email })
        assertEquals(listOf(124, 142), uploaded("realTimeReadings").sorted())
        assertEquals(listOf(130), uploaded("historicReadings"))
        // Nothing new: no reading is sent again, until the marks are reset.
        upload()
        assertEquals(listOf(124, 142), uploaded("realTimeReadings").sorted())
        app.uploadManager.resetHighWaterMarks()
        upload()
        assertEquals(listOf(124, 124, 142, 142), uploaded("realTimeReadings").sorted())
        assertEquals(listOf(130, 130), uploaded("historicReadings"))

        val tag = StandIns.sensorTag(SensorTag.memoryImage(SensorTag.FAMILY_PLAIN, SensorTag.STATE_NEW, 0, 100, 100, byteArrayOf(7, 1, 2, 3, 4, 5), 0))
        val sensor = sensors.startSensor(tag, null, null, null, null)
        sensors.selectSensor(sensor)
        app.sendBroadcast(Intent(app, ActiveSensorUploadReceiver::class.java))
        ShadowLooper.idleMainLooper()
        assertTrue(service.account(email).domainData.contains(sensor.serialNumber))
    }

    @Test
    fun consentAnswerIsUploadedWithRetry() {
        signIn()
        service.setFailing(true)
        // As the HIPAA agreement's accept button schedules it.
        ConsentResponseUploadJob.scheduleUpload(app, ConsentResponseUploadJob.ConsentType.HIPAA, true, false)
        // A retry that fails again waits twice as long.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(queued(ConsentResponseUploadJob.uploadTags[0]).single().id)
        runRetry(ConsentResponseUploadJob.uploadTags[0], 120_000L)
        val call = service.calls(NumeraWebApi.PATH_UPDATE_CONSENT).single { it.email == email }
        assertEquals(AgreementType.HIPAA.key, call.parameters.get("type").asString)
        assertTrue(service.account(email).hipaa != null)
        // The sign-in stored the consent as unanswered; the accepted upload is now what the daily check reads.
        assertEquals(ConsentState.ACCEPTED, ConsentState.fromValue(App.appComponent.hipaaConsentTimeProvider.get().get()))
        assertEquals("no", app.getSharedPreferences(app.packageName, 0).getString("hipaa_consent_upload_requested", null))
    }

    @Test
    fun signOutAfterDecliningAnUpdatedAgreementIsReportedWithRetry() {
        AppConfigRepository(app, App.configuration).download()
        signIn()
        val token = TokenProvider.getCurrentUserToken(app)
        service.setFailing(true)
        // As the daily agreement re-check opens an updated agreement.
        val intent = AgreementView.createIntent(app, arrayListOf<Agreement?>(App.appComponent.agreementsProvider.get().first { it.type == AgreementType.TERMS_OF_USE }))!!
            .putIntegerArrayListExtra("pending_versions", arrayListOf(2))
        val screen = Robolectric.buildActivity(AgreementView::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<Button>(com.freestylelibre.app.es.R.id.declineRegular).performClick()
        // The confirmation's buttons are wired when the dialog is shown, on the main looper.
        ShadowLooper.idleMainLooper()
        // The sign-out confirmation (the app's own licence check, refused at start, may show its dialog too).
        ShadowAlertDialog.getShownDialogs().map { it.findViewById<Button>(com.freestylelibre.app.es.R.id.ll_alertDialog_accept) }
            .last { it?.text?.toString() == app.getString(com.freestylelibre.app.es.R.string.signOut) }.performClick()
        settle { TokenProvider.getCurrentUserToken(app) == null }
        assertNull(TokenProvider.getCurrentUserToken(app))
        runRetry("signout_upload_tag")
        assertEquals(token, service.calls(NumeraWebApi.PATH_SIGN_OUT).last().parameters.get("userToken").asString)
        assertNull(TokenProvider.getPreviousUserToken(app))
    }

    @Test
    fun signOutReportIsSentOnlyForAClearedToken() {
        AppConfigRepository(app, App.configuration).download()
        signIn()
        val reports = service.calls(NumeraWebApi.PATH_SIGN_OUT).size
        // A sign-in keeps no previous token, so a report scheduled now has nothing to send.
        SignOutUploadJob.scheduleUpload(app, false)
        assertNull(TokenProvider.getPreviousUserToken(app))
        assertEquals(reports, service.calls(NumeraWebApi.PATH_SIGN_OUT).size)
        assertTrue(work("signout_upload_tag").all { it.state == WorkInfo.State.SUCCEEDED })

        // The sign-out screen's own button, then its confirmation, clear the token and report it.
        val token = TokenProvider.getCurrentUserToken(app)
        val screen = Robolectric.buildActivity(LogoutActivity::class.java).setup().get()
        screen.findViewById<Button>(com.freestylelibre.app.es.R.id.logout_signOut).performClick()
        ShadowLooper.idleMainLooper()
        screen.signOutDialog!!.findViewById<Button>(com.freestylelibre.app.es.R.id.ll_alertDialog_accept).performClick()
        settle { service.calls(NumeraWebApi.PATH_SIGN_OUT).size > reports }
        assertNull(TokenProvider.getCurrentUserToken(app))
        assertEquals(token, service.calls(NumeraWebApi.PATH_SIGN_OUT).last().parameters.get("userToken").asString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun licenceCheckIsRefusedAndItsLockStopsTheUploads() {
        app.sendBroadcast(Intent(app, LicenseCheckReceiver::class.java))
        settle { App.activityTracker.isLocked() }
        assertTrue(App.appComponent.licenseEnabledProvider.get().get())
        assertTrue(queued("license_check_tag").isEmpty())
        // A signed-in start of a locked app schedules no upload.
        signIn()
        app.initialize(false)
        assertTrue(work(DataUploadJob.DATA_UPLOAD_TAG).isEmpty())
    }

    @Test
    fun licenceCheckThatCannotReachTheServiceIsRetriedWithoutLocking() {
        shadowOf(app).setThrowInBindService(SecurityException("no licence service"))
        // Handed straight to the receiver: idling the main looper would also complete the app
        // start's own check, which the licence stand-in refuses (and so locks).
        LicenseCheckReceiver().onReceive(app, Intent(app, LicenseCheckReceiver::class.java))
        assertEquals(60_000L, queued("license_check_tag").single().initialDelayMillis)
        assertFalse(App.activityTracker.isLocked())
    }

    @Test
    fun retryDelaysDoubleFromAMinuteUpToAnHour() {
        val delays = (1..8).map {
            DataUploadJob.updateJobState(AbstractJob.JobState.RETRY)
            ConsentResponseUploadJob.updateJobState(AbstractJob.JobState.RETRY, 1)
            assertEquals(DataUploadJob.retryDelay, ConsentResponseUploadJob.retryDelays[1])
            DataUploadJob.retryDelay
        }
        assertEquals(listOf(60, 120, 240, 480, 960, 1920, 3600, 3600), delays)
        // While a retry waits, a new request is not queued beside it.
        assertTrue(DataUploadJob.updateJobState(AbstractJob.JobState.START))
        DataUploadJob.updateJobState(AbstractJob.JobState.DONE)
        assertFalse(DataUploadJob.updateJobState(AbstractJob.JobState.START))
    }
}
