package com.torvodor.app.ui.account

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.apptour.AppTourActivity
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.setup.NameAndBirthDateActivity
import unnamed.ActivitySource
import unnamed.AppComponent
import unnamed.ClickActionListener
import unnamed.ClickHandler
import unnamed.ConfigKey
import unnamed.CoroutineLauncher
import unnamed.Logger2

/**
 * What an account gives, with the choice to create one (name and date of birth come next) or to
 * go on without one (a confirmation dialog first). Back closes the screen when it was opened to
 * return to its caller, else it leads to the app tour.
 */
class AccountBenefitsActivity : BaseActivity() {

    var skipDialog: AlertDialog? = null
    var activitySource: ActivitySource = ActivitySource.NONE

    override fun applyTheme(component: AppComponent) {
        // This screen reads only what BaseActivity injects for every screen.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_benefits_activity)
        activitySource = ActivitySource.fromIntent(intent)

        if (intent.getBooleanExtra(EXTRA_HIPAA, false)) {
            findViewById<TextView>(R.id.accountBenefits_message).setText(R.string.accountBenefits_hipaaMessage)
        }
        findViewById<Button>(R.id.accountBenefits_createAccount).setOnClickListener { createAccount() }
        findViewById<Button>(R.id.accountBenefits_skip).setOnClickListener(ClickHandler(0, this))
        findViewById<View>(R.id.accountBenefits_back).setOnClickListener(ClickActionListener(0, this))
    }

    /** Account creation goes on with the name and date of birth, for the configured country. */
    private fun createAccount() {
        Logger2.debug("create account clicked")
        val intent = Intent(this, NameAndBirthDateActivity::class.java)
            .putExtra("country_code", App.configuration.getString(ConfigKey.CountryCode))
        CoroutineLauncher.startActivity(ActivitySource.withSource(intent, activitySource), this)
    }

    override fun onBackPressed() {
        if (intent.getBooleanExtra(EXTRA_BACK_BUTTON_FINISH, false)) {
            super.onBackPressed()
        } else {
            CoroutineLauncher.startActivity(AppTourActivity.createIntent(this, false), this)
            finish()
        }
    }

    override fun onDestroy() {
        skipDialog?.dismiss()
        super.onDestroy()
    }

    /** The intents of this screen, as the name-and-birth-date screen asks for them (see the companion). */
    object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context?, source: ActivitySource?): Intent = Companion.createIntent(context, source)

        @JvmStatic
        fun createIntent(context: Context?, backButtonFinish: Boolean): Intent = Companion.createIntent(context, backButtonFinish)
    }

    companion object {
        const val EXTRA_BACK_BUTTON_FINISH = "extra_back_button_finish"
        const val EXTRA_HIPAA = "extra_hipaa"

        /** Opened from the source, which Back and the next screens learn of. */
        @JvmStatic
        fun createIntent(context: Context?, source: ActivitySource?): Intent =
            ActivitySource.withSource(Intent(context, AccountBenefitsActivity::class.java), source)

        /** backButtonFinish: Back returns to the caller instead of going to the app tour. */
        @JvmStatic
        fun createIntent(context: Context?, backButtonFinish: Boolean): Intent =
            Intent(context, AccountBenefitsActivity::class.java).putExtra(EXTRA_BACK_BUTTON_FINISH, backButtonFinish)

        /** The screen after the HIPAA authorisation: it explains the account in that light. */
        @JvmStatic
        fun createHipaaIntent(context: Context?, backButtonFinish: Boolean): Intent =
            createIntent(context, backButtonFinish).putExtra(EXTRA_HIPAA, true)
    }
}
