/*
 * Opens WebViewActivity the way the app's code opens it: a click on home, an opener in AppUtils,
 * an intent action, or an extra naming the web client. Each case checks the title and the URL the
 * web view loads. Where content is fetched, it also checks that the content matches what the
 * service serves. The helpers work together: open asserts the intent's target and builds the
 * activity, startedWebScreen drains an activity's queue of started intents up to the first web
 * screen, and loadedUrl polls until the shadow WebView records a load. The teardown clears the
 * user token that the first case sets.
 */
package com.torvodor.app.ui.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.account.ParentPasswordActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import unnamed.AppPreferences
import unnamed.AppUtils
import unnamed.ConnectedAppsWebClient
import unnamed.ErrorDialogHelper
import unnamed.GlucoseUnit
import unnamed.LabelingService
import unnamed.PreferenceEditors
import unnamed.WebViewClientType
import java.io.File
import java.net.URL

/** The web screens, each opened where the code opens it, their pages coming from the document service stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebContentJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val service get() = StandIns.config().baseUrl

    private fun open(intent: Intent): WebViewActivity {
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    /** The next screen the activity started that is the web screen. */
    private fun startedWebScreen(activity: Activity): WebViewActivity {
        // Started intents that are not the web screen are skipped. If the queue runs out first,
        // the !! fails the test.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity!!
            if (next.component?.className == WebViewActivity::class.java.name) return open(next)
        }
    }

    private fun webView(screen: WebViewActivity) = shadowOf(screen.findViewById<WebView>(R.id.webView_core))

    /** Waits (main looper and background work) for the URL the screen's web view loads. */
    private fun loadedUrl(screen: WebViewActivity): String {
        // Polls every 20 ms for up to 10 s, running the main looper each round. After the
        // deadline, the last value is returned as it stands.
        val end = System.currentTimeMillis() + 10000
        while (webView(screen).lastLoadedUrl == null && System.currentTimeMillis() < end) {
            StartPath.idle()
            Thread.sleep(20)
        }
        return webView(screen).lastLoadedUrl
    }

    @After
    fun signOut() = AppPreferences.setUserToken(app, null)

    @Test
    fun homeOpensTheSensorTutorialAndTheCompatibleSensorsPage() {
        AppPreferences.setUserToken(app, "user-token")
        val home = Robolectric.buildActivity(HomeActivity::class.java, StartPath.firstScreen()).setup().get()
        StartPath.idle()

        home.findViewById<View>(R.id.item_bottomSheet_late_join_info).performClick()
        val tutorial = startedWebScreen(home)
        StartPath.idle()
        assertEquals(app.getString(R.string.applySensorTitle), tutorial.title)
        // The tutorial is a three-page pager, and its first fragment shows the first step's text.
        assertEquals(3, tutorial.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        val step = tutorial.supportFragmentManager.fragments.first().requireView()
        assertEquals(app.getString(R.string.tutorialApplySensor1), step.findViewById<TextView>(R.id.tutorial_step_text).text.toString())

        // the opener the code has for the compatible sensors page (no view calls it)
        AppUtils.openCompatibleSensorUrl(home)
        val page = startedWebScreen(home)
        assertEquals(app.getString(R.string.helpItemTitleCompatibleSensors), page.title)
        val url = loadedUrl(page)
        assertEquals(service + "web/compatible_sensors.html", url)
        // Fetching the URL proves the service has content there, not only that the screen asked
        // for it.
        assertTrue(URL(url).readText().isNotEmpty())
    }

    @Test
    fun manualOfTheUsersUnitAndGuidesLoadFromTheDocumentService() {
        StartPath.firstScreen()
        // The stored glucose unit picks the manual's file: with mmol per litre, the page is
        // labeling/user_guide_mmol.html.
        App.appComponent.unitValueProvider.get().set(GlucoseUnit.MMOL_PER_LITER)
        val manual = open(Intent(app, WebViewActivity::class.java).setAction("showManual"))
        assertEquals(app.getString(R.string.helpItemTitleUserGuide), manual.title)
        assertEquals(service + "labeling/user_guide_mmol.html", loadedUrl(manual))

        // the pen help list's guide: downloaded, then shown from its local copy
        val guide = open(PreferenceEditors.penGuideIntent(app))
        assertEquals(app.getString(R.string.novoInsulinPenUserGuide), guide.title)
        // The guide loads from a file: URI, and that file's content must equal what the service
        // serves, so the download wrote it unchanged.
        val local = Uri.parse(loadedUrl(guide))
        assertEquals("file", local.scheme)
        assertEquals(URL(service + "labeling/insulin_pen_user_guide.html").readText(), File(local.path!!).readText())
    }

    @Test
    fun connectedAppsPageLoadsThroughItsClient() {
        StartPath.firstScreen()
        val page = open(Intent(app, WebViewActivity::class.java)
            .putExtra("web_view_client_type", WebViewClientType.CONNECTED_APPS.ordinal))
        assertEquals(app.getString(R.string.menuConnectedApps), page.title)
        assertTrue(webView(page).webViewClient is ConnectedAppsWebClient)
        assertEquals(service + "web/connected_apps.html", loadedUrl(page))
        // the parent's password is asked for; leaving its screen without it closes the page
        val prompt = shadowOf(page).nextStartedActivityForResult
        assertEquals(ParentPasswordActivity::class.java.name, prompt.intent.component!!.className)
        // A cancelled result from the parent password screen finishes the page, so the page does
        // not stay open without the password.
        shadowOf(page).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun failedManualDownloadShowsTheErrorDialog() {
        StartPath.firstScreen()
        LabelingService.setBaseUrl(app, service + "nothing-here/")
        ErrorDialogHelper.lastErrorType = null
        val manual = open(Intent(app, WebViewActivity::class.java).setAction("showManual"))
        val title = app.getString(R.string.errorTitleNetwork)
        val end = System.currentTimeMillis() + 10000
        // Each round first asserts the 10 s deadline, so a missing dialog fails with "no error
        // dialog" instead of looping forever.
        while (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.ll_alertDialog_title)?.text?.toString() != title) {
            assertTrue("no error dialog", System.currentTimeMillis() < end)
            StartPath.idle()
            Thread.sleep(20)
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The failed download hands no URL to the web view.
        assertNull(webView(manual).lastLoadedUrl)
    }
}
