/*
 * Country selection screen with a country field prefilled from the injected country code, a next
 * button and an optional learn-more button. Both buttons hand off to StateUtilActivity.navigate,
 * and they differ only in the boolean they pass. Dependencies arrive through applyTheme from the
 * AppComponent. Back handling reads the ActivitySource extra written by createIntent. For some
 * sources it restarts at the app tour in a fresh task; for all others it uses the default back
 * behaviour.
 */
package com.torvodor.app.ui.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.freestylelibre.app.es.R
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.apptour.AppTourActivity
import com.torvodor.app.ui.common.BaseActivity
import java.io.Serializable
import java.util.ArrayList
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import unnamed.ActivityLogger
import unnamed.ActivitySource
import unnamed.AppComponent
import unnamed.Country
import unnamed.DeviceHeaders
import unnamed.EventLog
import unnamed.startActivityFrom

class CountrySelectionActivity : BaseActivity(), CoroutineScope {
    var countryInput: EditText? = null

    var nextButton: Button? = null

    var learnMoreButton: Button? = null

    /**
     * Injected value shown in countryInput when onCreate runs.
     */
    @Inject
    @JvmField
    var countryCode: String? = null

    @Inject
    @JvmField
    var countries: ArrayList<Country?>? = null

    @Inject
    @JvmField
    var networkService: NetworkService? = null
    override fun applyTheme(component: AppComponent) {
        component.inject(this)
    }

    /**
     * MainScope backs the CoroutineScope implementation, so coroutines launched on this activity
     * use its main-thread context.
     */
    private val stateHolder: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = stateHolder.coroutineContext

    private fun onNext() {
        EventLog.log(null, "calling onNext() of CountrySelectionActivity")
        // Passes true here, while showAppTour passes false; the two handlers differ in nothing
        // else.
        StateUtilActivity.navigate(this, true)
    }

    private fun showAppTour() {
        EventLog.log(null, "calling showAppTour() of CountrySelectionActivity")
        StateUtilActivity.navigate(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.country_selection_activity)

        countryInput = findViewById(R.id.country)
        nextButton = findViewById(R.id.next)
        learnMoreButton = findViewById(R.id.learnMore_countrySelection)

        val nextButtonLocal = nextButton
        if (nextButtonLocal != null) {
            nextButtonLocal.setOnClickListener { onNext() }
        }

        if (learnMoreButton != null) {
            learnMoreButton?.setOnClickListener { showAppTour() }
        }

        enableBackNavigation()
        if (countryInput != null) {
            countryInput?.setText(countryCode)
        }
        val learnMoreButtonLocal = learnMoreButton
        // Learn more is shown only when DeviceHeaders enables it; otherwise GONE removes it from
        // the layout.
        if (DeviceHeaders.isLearnMoreEnabled()) {
            if (learnMoreButtonLocal != null) {
                learnMoreButtonLocal.setVisibility(View.VISIBLE)
            }
        } else {
            learnMoreButtonLocal?.setVisibility(View.GONE)
        }
    }

    override fun onDestroy() {
        ActivityLogger.log(this, "calling onDestroy() of CountrySelectionActivity")
        EventLog.log(null, "destroying dialog")
        super.onDestroy()
    }

    override fun onBackPressed() {
        // A missing extra or a value that is not an ActivitySource both yield a null source, which
        // means default back behaviour.
        val activitySource = intent.getSerializableExtra("extra_activity_source")
        val source: ActivitySource?
        if (activitySource is ActivitySource) {
            source = activitySource
        } else {
            source = null
        }
        if (source != null) {
            var intent: Intent? = null
            // For example, a source of MENU opens the app tour in a new cleared task, while INIT,
            // LOGIN or any other source leaves the intent null and falls back to
            // super.onBackPressed.
            when (source) {
                ActivitySource.INIT, ActivitySource.LOGIN -> {}
                ActivitySource.MENU, ActivitySource.SIGNIN, ActivitySource.LANDING -> intent =
                    AppTourActivity.createIntent(this, false)
                else -> {}
            }
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.startActivityFrom(this, 2)
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Stores the source under the key that onBackPressed reads back; a null source is accepted
         * and leads to default back handling.
         */
        fun createIntent(context: Context?, source: ActivitySource?): Intent {
            return Intent(context, CountrySelectionActivity::class.java)
                .putExtra("extra_activity_source", source as Serializable?)
        }
    }
}
