package com.torvodor.app.ui.help

import android.os.Bundle
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.common.BaseActivity
import unnamed.AppComponent
import unnamed.ClickActionListener
import unnamed.ClickHandler

/**
 * Explains why glucose alarms are unavailable and how to make them work again; opened from the
 * "alarms unavailable" notification. Its done button (ClickActionListener 6) and toolbar back
 * arrow (ClickHandler 4) leave it.
 */
class AlarmTutorialActivity : BaseActivity() {

    /** BaseActivity injects the fields this screen reads. */
    override fun applyTheme(appComponent: AppComponent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.b3_alarm_tutorial_activity)
        enableBackNavigation()
        getToolbar()?.setNavigationOnClickListener(ClickHandler(4, this))
        findViewById<android.view.View>(R.id.alarmTutorialDone).setOnClickListener(ClickActionListener(6, this))
    }

    companion object {
        const val INITIAL_PAGE = 0
        const val REQUEST_CODE = 2102
    }
}
