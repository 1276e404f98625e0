package com.torvodor.app.ui

import android.app.AlertDialog
import android.content.Intent
import android.nfc.NfcAdapter
import android.view.View
import android.widget.TextView
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testsupport.ShiftedClock
import testsupport.StandIns
import testsupport.StartPath
import testsupport.SignedIn
import unnamed.FeatureFlag
import unnamed.HomeFragment
import unnamed.SensorController
import unnamed.SensorFragment
import unnamed.WarmupFragment

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    /** The phone's clock as the sensor library and the screens read it; the test moves it on. */
    private val clock = ShiftedClock()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        SignedIn.user(app)
        // a flag of the process: a scan left open by an earlier test would block the next
        App.nfcScanActive = false
        App.appComponent.timeOsFunctionsProvider = unnamed.ResetCallbackHolder { clock }
        val controller = SensorController(clock)
        App.appComponent.sensorControllerProvider = unnamed.ResetCallbackHolder { controller }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun tag(state: Int, glucose: Int = 0, previous: Int = 0, family: Int = SensorTag.FAMILY_PLAIN) =
        StandIns.sensorTag(SensorTag.memoryImage(family, state, 0, glucose, previous, byteArrayOf(1, 2, 3, 4, 5, 6), 0))

    /** Hands the tag to the screen as the platform's NFC dispatch does. */
    private fun scan(home: ActivityController<HomeActivity>, tag: android.nfc.Tag) {
        home.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        StartPath.idle()
    }

    private fun startHome(intent: Intent): ActivityController<HomeActivity> {
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        StartPath.idle()
        return home
    }

    private fun shown(home: ActivityController<HomeActivity>) =
        home.get().supportFragmentManager.findFragmentById(R.id.main_content)

    /** A signed-in start shows the home; a new sensor is activated, warms up (kept across a resume), and a later scan shows its reading. */
    @Test
    fun signedInStartActivatesSensorAndShowsLaterReading() {
        val first = startHome(StartPath.firstScreen())
        assertTrue(shown(first) is HomeFragment)

        scan(first, tag(SensorTag.STATE_NEW))
        val warm = startHome(shadowOf(first.get()).nextStartedActivity)
        assertTrue(shown(warm) is WarmupFragment)
        // a resume keeps the warm-up shown
        val warmup = shown(warm)
        warm.pause().resume()
        StartPath.idle()
        assertSame(warmup, shown(warm))

        clock.offset = 2 * 3600_000L
        scan(warm, tag(SensorTag.STATE_RUNNING, glucose = 142, previous = 124))
        val sensorScreen = shown(warm)
        assertTrue(sensorScreen is SensorFragment)
        val reading = sensorScreen!!.requireView().findViewById<TextView>(R.id.sensor_last_reading).text.toString()
        assertTrue(reading, reading.contains("142") && reading.contains("\u2197"))
        // the streaming panel reads the reading in the background
        StartPath.awaitUntil("streaming value 142") {
            warm.get().findViewById<TextView>(R.id.streaming_glucose_value).text.toString() == "142"
        }
    }

    /** The shown dialog of the app's dialog layout whose title is the given string. */
    private fun dialog(title: Int): AlertDialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .last { it.isShowing && it.findViewById<TextView>(R.id.ll_alertDialog_title)?.text?.toString() == app.getString(title) }

    private fun AlertDialog.message() = findViewById<TextView>(R.id.ll_alertDialog_message)!!.text.toString()

    private fun AlertDialog.accept() {
        findViewById<View>(R.id.ll_alertDialog_accept)!!.performClick()
        StartPath.idle()
    }

    /** Activates a new sensor of the family from the home screen: the home that then opens, in warm-up. */
    private fun activate(family: Int): ActivityController<HomeActivity> {
        val first = startHome(StartPath.firstScreen())
        scan(first, tag(SensorTag.STATE_NEW, family = family))
        return startHome(shadowOf(first.get()).nextStartedActivity)
    }

    /** A streaming sensor's activation sheet closes on its button and stays closed; a scan finding it terminated brings the terminated dialog, whose button restarts the home without a sensor. */
    @Test
    fun terminatedStreamingSensorShowsSheetThenTerminatedDialog() {
        App.featureFlags.setEnabled(FeatureFlag.Streaming, true)
        val home = activate(SensorTag.FAMILY_STREAMING)
        assertTrue(shown(home) is WarmupFragment)
        val sheet = home.get().findViewById<View>(R.id.bottomSheet_streaming_sensor_activation)
        assertEquals(View.VISIBLE, sheet.visibility)
        home.get().findViewById<View>(R.id.streaming_sensor_activation_bottom_sheet_close_button).performClick()
        assertEquals(View.GONE, sheet.visibility)
        // the closed sheet stays closed on the next resume
        home.pause().resume()
        StartPath.idle()
        assertEquals(View.GONE, sheet.visibility)

        clock.offset = 2 * 3600_000L
        scan(home, tag(SensorTag.STATE_TERMINATED, family = SensorTag.FAMILY_STREAMING))
        dialog(R.string.error_sensor_terminated_title).accept()
        val restart = shadowOf(home.get()).nextStartedActivity
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(shown(startHome(restart)) is HomeFragment)
    }

    /** A too-hot scan shows its error and, once dismissed, lets the next scan through; a scan finding the sensor expired also brings the ended dialog. */
    @Test
    fun scanErrorsShowTheirDialogsAndEndedSensorDialog() {
        val home = activate(SensorTag.FAMILY_PLAIN)
        clock.offset = 2 * 3600_000L
        scan(home, tag(SensorTag.STATE_TOO_HOT, glucose = 150))
        val hot = dialog(R.string.errorTitleSensor)
        assertEquals(app.getString(R.string.errorMsgSensorHot), hot.message())
        hot.accept()
        assertTrue(!App.nfcScanActive && shown(home) is SensorFragment)

        scan(home, tag(SensorTag.STATE_EXPIRED))
        val expired = dialog(R.string.errorTitleSensor)
        assertEquals(app.getString(R.string.errorMsgSensorExpired), expired.message())
        assertTrue(dialog(R.string.sensorExpired).isShowing)
        expired.accept()
        assertTrue(shown(home) is HomeFragment)
    }
}
