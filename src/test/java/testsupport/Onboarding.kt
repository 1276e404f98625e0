package testsupport

import android.content.Intent
import android.view.View
import android.widget.Button
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.apptour.AppTourActivity
import com.torvodor.app.ui.settings.AgreementView
import com.torvodor.app.ui.setup.CountrySelectionActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import unnamed.AgreementFragment

/** A new user's way from the start to account creation, through the screens' own buttons. */
object Onboarding {

    /** Start, tour, "get started": the country screen's intent. */
    @JvmStatic
    fun countryIntent(): Intent {
        val tour = Robolectric.buildActivity(AppTourActivity::class.java, StartPath.firstScreen()).setup().get()
        tour.getStartedButton.performClick()
        return shadowOf(tour).nextStartedActivity
    }

    /** The country screen's "next": the agreement screen's intent. */
    @JvmStatic
    fun agreementsIntent(): Intent {
        val country = Robolectric.buildActivity(CountrySelectionActivity::class.java, countryIntent()).setup().get()
        country.findViewById<Button>(R.id.next).performClick()
        return shadowOf(country).nextStartedActivity
    }

    /** The agreement screen, with room on the device for the documents it downloads. */
    @JvmStatic
    fun agreementScreen(intent: Intent): AgreementView {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().filesDir, 100000, 50000, 50000)
        return Robolectric.buildActivity(AgreementView::class.java, intent).setup().get()
    }

    /** Waits until the agreement of [tag] is loaded and its acceptance controls are shown (needs [LoadingWebViewShadow]). */
    @JvmStatic
    fun awaitShown(screen: AgreementView, tag: String): AgreementFragment {
        var fragment: AgreementFragment? = null
        StartPath.awaitUntil("agreement $tag") {
            fragment = screen.supportFragmentManager.findFragmentByTag(tag) as AgreementFragment?
            val f = fragment
            f != null && f.isVisible && (f.checkBox?.visibility == View.VISIBLE || f.hipaaGroup?.visibility == View.VISIBLE)
        }
        return fragment!!
    }

    /** Ticks and accepts each agreement of the registration: the intent of the screen that follows. */
    @JvmStatic
    fun nameAndBirthDateIntent(): Intent {
        val screen = agreementScreen(agreementsIntent())
        for (tag in listOf("termsOfUse", "privacyNotice")) {
            val fragment = awaitShown(screen, tag)
            fragment.checkBox!!.isChecked = true
            fragment.getAcceptButton()!!.performClick()
        }
        return StartPath.awaitStarted(screen)
    }
}
