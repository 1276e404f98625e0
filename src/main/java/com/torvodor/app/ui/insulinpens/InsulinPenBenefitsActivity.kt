/*
 * Shows the insulin pen benefits screen, a fixed list of three benefit entries plus a get-started
 * button, filled in through the hooks of BenefitsActivity. viewInitializer stores the list and
 * button in nullable fields. setBenefitsAdapter and bindViews reach those fields only through safe
 * calls, so they do nothing if they run before viewInitializer. Back navigation reads a stored
 * preference and a launch extra, then either goes back normally or starts the home screen.
 */
package com.torvodor.app.ui.insulinpens

import android.view.View
import android.widget.Button
import android.widget.ListView
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.HomeActivity
import com.torvodor.app.ui.common.BenefitsActivity
import unnamed.BenefitsAdapter
import unnamed.BenefitsInfoItem
import unnamed.ClickActionListener
import unnamed.CoroutineLauncher
import unnamed.PreferenceEditors
import unnamed.ScreenType
import unnamed.createIntent

class InsulinPenBenefitsActivity : BenefitsActivity() {

    companion object {}

    override val layoutResId: Int
        get() = R.layout.activity_insulin_pen_benefits

    /**
     * No header view is supplied for this screen.
     */
    override fun getHeaderView(): View? {
        return null
    }

    /**
     * Built once per activity instance in this order; getBenefits returns this same list on every
     * call.
     */
    private val benefits = listOf(
        BenefitsInfoItem(
            imageResId = R.drawable.ic_insulin_pen_connect_grey,
            titleResId = R.string.novo_insulinPenBenefits_connect_title,
            messageResId = R.string.novo_insulinPenBenefits_connect_message
        ),
        BenefitsInfoItem(
            imageResId = R.drawable.ic_insulin_pen_logbook_grey,
            titleResId = R.string.novo_insulinPenBenefits_review_title,
            messageResId = R.string.novo_insulinPenBenefits_review_message
        ),
        BenefitsInfoItem(
            imageResId = R.drawable.ic_insulin_pen_share_grey,
            titleResId = R.string.novo_insulinPenBenefits_share_title,
            messageResId = R.string.novo_insulinPenBenefits_share_message
        )
    )

    override fun getBenefits(): List<BenefitsInfoItem> {
        return benefits
    }

    override val navigationItemId: Int
        get() = R.id.navigation_item_insulin_pens

    private var listView: ListView? = null
    private var getStartedButton: Button? = null

    override val viewInitializer: () -> Unit = {
        listView = findViewById(R.id.insulinPenBenefits_listView)
        getStartedButton = findViewById(R.id.insulinPenBenefits_button_getStarted)
    }

    /**
     * Created when the activity is constructed and reused by bindViews, so the button always gets
     * this one instance.
     */
    private val getStartedClickListener = ClickActionListener(9, this)

    override fun setBenefitsAdapter(adapter: BenefitsAdapter) {
        listView?.setAdapter(adapter)
    }

    override fun bindViews() {
        getStartedButton?.setOnClickListener(getStartedClickListener)
    }

    override fun onBackPressed() {
        val preferences = PreferenceEditors.getPreferences(this, false)
        // A null preferences object is treated the same as no activated pen.
        val hasActivatedPen = preferences?.getBoolean("has_activated_pen", false) ?: false
        val fromIPWizard = intent.getBooleanExtra("EXTRA_FROM_IP_WIZARD", false)

        // Example: with a pen activated and the screen not opened from the wizard, back works
        // normally. If it was opened from the wizard, or no pen is activated, the home screen is
        // launched instead.
        if (hasActivatedPen && !fromIPWizard) {
            super.onBackPressed()
        } else {
            val intent = HomeActivity.createIntent(this@InsulinPenBenefitsActivity)
            CoroutineLauncher.launchIntent(intent, this@InsulinPenBenefitsActivity, 2)
        }
    }

    override val screenType: ScreenType
        get() = ScreenType.INSULIN_PEN_BENEFITS_ACTIVITY
}
