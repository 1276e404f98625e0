/*
 * Robolectric tests of the first-run tour that opens from the start path. The first test builds
 * the tour in steps so it can see the content hidden until the logo animation reveals it. It then
 * checks the page count and where the get started and sign-in buttons lead. The second test sets a
 * forced sign-out flag, checks that the tour shows the invalid token message, and checks that the
 * flag is cleared once the message is accepted.
 */
package com.torvodor.app.ui.apptour

import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.account.AccountLoginActivity
import com.torvodor.app.ui.setup.CountrySelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testsupport.StartPath
import testsupport.VisibleTexts
import unnamed.ActivitySource

@RunWith(RobolectricTestRunner::class)
class AppTourJobsTest {
    /** Robolectric shows a window only when asked to; the logo animation plays only in a shown window. */
    @Before
    fun showWindows() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
    }

    /** The start opens the tour; its logo reveals the pages; get started and sign in lead on. */
    @Test
    fun tourLeadsToCountryAndSignIn() {
        val start = StartPath.firstScreen()
        assertEquals(AppTourActivity::class.java.name, start.component!!.className)
        // Only created, not yet started, so the content can be seen hidden before the animation
        // runs.
        val screen = Robolectric.buildActivity(AppTourActivity::class.java, start).create()
        val tour = screen.get()
        assertEquals(View.INVISIBLE, tour.mainContent.visibility)
        // Finishes the lifecycle; `visible()` attaches the window, and the animation plays only
        // then.
        screen.start().postCreate(null).resume().visible()
        StartPath.awaitUntil("the logo to reveal the tour") { tour.mainContent.visibility == View.VISIBLE }
        // The adapter holds one page per title plus one more; for example, three titles give four
        // pages.
        val pages = tour.resources.getStringArray(R.array.appTourPageTitles).size + 1
        assertEquals(pages, tour.viewPager.adapter!!.itemCount)

        tour.getStartedButton.performClick()
        val country = shadowOf(tour).nextStartedActivity
        assertEquals(CountrySelectionActivity::class.java.name, country.component!!.className)
        // The country screen is told it was opened from the tour.
        assertEquals(ActivitySource.APP_TOUR_ACTIVITY, ActivitySource.fromIntent(country))

        tour.signInButton.performClick()
        assertEquals(AccountLoginActivity::class.java.name, shadowOf(tour).nextStartedActivity.component!!.className)
    }

    /** After a forced sign-out the start's tour asks to sign in again, and only once. */
    @Test
    fun forcedSignOutIsToldOnTheTour() {
        val app = RuntimeEnvironment.getApplication()
        // This flag in the preferences named after the package is what makes the tour show the
        // sign-in-again message.
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().putBoolean("report_newyu_auth", true).commit()
        val tour = Robolectric.buildActivity(AppTourActivity::class.java, StartPath.firstScreen()).setup().get()
        // Lets the posted work that shows the dialog run.
        StartPath.idle()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(VisibleTexts.of(dialog.window!!.decorView).contains(tour.getString(R.string.errorMsgInvalidToken)))

        assertTrue(dialog.findViewById<View>(R.id.ll_alertDialog_accept).performClick())
        // A fresh start intent no longer carries the auth error extra, so the message is shown
        // only once.
        assertFalse(StartPath.firstScreen().hasExtra("display_auth_error"))
    }
}
