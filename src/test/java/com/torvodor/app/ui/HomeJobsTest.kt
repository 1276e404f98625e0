package com.torvodor.app.ui

import android.content.Intent
import android.nfc.NfcAdapter
import android.widget.TextView
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.StandIns
import testsupport.StartPath
import testsupport.SignedIn
import unnamed.HomeFragment
import unnamed.SensorController
import unnamed.SensorFragment
import unnamed.WarmupFragment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    /** The phone's clock as the sensor library and the screens read it; the test moves it on. */
    private class MovableClock : TimeOsFunctions() {
        var offset = 0L
        override fun getCurrentTime() = Date(System.currentTimeMillis() + offset)
    }

    private val clock = MovableClock()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val out = java.io.PrintStream(java.io.FileOutputStream("/tmp/a6.log", true), true)
        org.robolectric.shadows.ShadowLog.stream = out
        unnamed.Logger2.forestAsArray = arrayOf(object : unnamed.Logger2.Tree() {
            override fun log(priority: Int, tag: String?, message: String?, t: Throwable?) { out.println("L2 " + message) }
        })
        SignedIn.user(app)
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

    /** J14 + J15: a signed-in start shows the home; a new sensor is activated, warms up, and a later scan shows its reading. */
    @Test
    fun signedInStartActivatesSensorAndShowsLaterReading() {
        val first = startHome(StartPath.firstScreen())
        assertTrue(shown(first) is HomeFragment)

        scan(first, tag(SensorTag.STATE_NEW))
        val warm = startHome(shadowOf(first.get()).nextStartedActivity)
        assertTrue(shown(warm) is WarmupFragment)

        clock.offset = 2 * 3600_000L
        scan(warm, tag(SensorTag.STATE_RUNNING, glucose = 142, previous = 124))
        val sensorScreen = shown(warm)
        assertTrue(sensorScreen is SensorFragment)
        val reading = sensorScreen!!.requireView().findViewById<TextView>(R.id.sensor_last_reading).text.toString()
        assertTrue(reading, reading.contains("142") && reading.contains("\u2197"))
        assertEquals("142", warm.get().findViewById<TextView>(R.id.streaming_glucose_value).text.toString())
    }
}
