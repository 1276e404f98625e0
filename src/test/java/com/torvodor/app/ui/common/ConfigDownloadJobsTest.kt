/*
 * Drives the fresh-install start through the configuration download screen under Robolectric. Each
 * case builds SplashActivity, checks that the intent it starts targets
 * AppConfigurationDownloadActivity, and replays that intent into the download screen. It then
 * waits for what that screen does next. One case lets the connected services answer, and checks
 * the stored configuration values, the closed progress dialog and the move on to AppTourActivity.
 * The other points the labeling base URL at a path with nothing behind it, and checks that the
 * error dialog's button ends the start path.
 */
package com.torvodor.app.ui.common

import android.app.ProgressDialog
import android.widget.TextView
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.SplashActivity
import com.torvodor.app.ui.apptour.AppTourActivity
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
import org.robolectric.shadows.ShadowDialog
import testsupport.StandIns
import testsupport.StartPath
import unnamed.ConfigKey
import unnamed.ErrorDialogHelper
import unnamed.LabelingService

/** The configuration download of the start path. */
@RunWith(RobolectricTestRunner::class)
class ConfigDownloadJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Splash on a fresh install: the screen it starts, built with its intent. */
    private fun downloadScreen(): AppConfigurationDownloadActivity {
        App.userToken = null // a new process holds no token (the static outlives earlier tests)
        // Splash picks its next screen from the state at this point. With no token it has to pick
        // the download screen, or the next assertion fails before any download runs.
        val first = StartPath.awaitStarted(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        assertEquals(AppConfigurationDownloadActivity::class.java.name, first.component!!.className)
        return Robolectric.buildActivity(AppConfigurationDownloadActivity::class.java, first).setup().get()
    }

    @Test
    fun freshStartFillsTheConfigStoreFromTheServiceThenGoesOn() {
        StandIns.connect(app)
        // Checking this first means the values read below can only have come from this download.
        assertFalse(App.configuration.isConfigFilePresent())
        val screen = downloadScreen()
        // the blocking progress dialog of the download (closed once it is over)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog

        val next = StartPath.awaitStarted(screen)
        assertTrue(App.configuration.isConfigFilePresent())
        assertEquals("DE", App.configuration.getString(ConfigKey.CountryCode))
        assertEquals(StandIns.config().baseUrl + "web/compatible_sensors.html",
            App.configuration.getString(ConfigKey.AndroidCompatibleSensorUrl))
        assertTrue(App.configuration.getBoolean(ConfigKey.CeAndEc))
        assertFalse(progress.isShowing)
        assertTrue(screen.isFinishing)
        assertEquals(AppTourActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun failedDownloadShowsTheErrorAndItsButtonClosesTheScreen() {
        StandIns.connect(app)
        // a service that has no configuration to give (it answers 404)
        LabelingService.setBaseUrl(app, StandIns.config().baseUrl + "nothing-here/")
        ErrorDialogHelper.lastErrorType = null
        val screen = downloadScreen()
        // Polls for up to 10 s, running the main looper each round, until the latest dialog is no
        // longer the progress dialog. The 20 ms sleep gives the background request time to fail.
        val end = System.currentTimeMillis() + 10000
        while (ShadowDialog.getLatestDialog() is ProgressDialog && System.currentTimeMillis() < end) {
            StartPath.idle()
            Thread.sleep(20)
        }
        val error = ShadowDialog.getLatestDialog()
        assertTrue(error.isShowing)
        assertEquals(app.getString(R.string.errorTitleNetwork),
            error.findViewById<TextView>(R.id.ll_alertDialog_title).text.toString())
        assertFalse(App.configuration.isConfigFilePresent())

        // The accept button finishes the screen without starting another activity, so a failed
        // download stops the start path here.
        error.findViewById<android.view.View>(R.id.ll_alertDialog_accept).performClick()
        StartPath.idle()
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
