/*
 * Logbook list screen reached from the navigation drawer. It gives NavigationDrawerActivity its
 * content layout, screen identifier and drawer item, and sets the logbook layout as its content on
 * creation. The class carries BaseActivity's NfcRequired marker. Injection assigns only analytics
 * from the component, and a null component skips injection.
 */
package com.torvodor.app.ui.logbook

import android.app.AlarmManager
import android.os.Bundle
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.common.BaseActivity
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.NavigationDrawerActivity
import unnamed.Screen

@BaseActivity.NfcRequired
class LogbookListActivity : NavigationDrawerActivity() {

    /**
     * A null component skips injection. BaseActivity's own fields are injected by the component
     * (AppComponent.inject(BaseActivity)).
     */
    public override fun inject(component: AppComponent?) {
        if (null != component) {
            (component as AppComponentImpl).run {
                analytics = analyticsProvider.get()
                val alarmManager: AlarmManager = alarmManagerProvider.get()
            }
        }
    }

    public override fun getContentLayoutId(): Int = R.layout.logbook_activity

    override fun getScreen(): Screen {
        return Screen.LOGBOOK_LIST_ACTIVITY
    }

    override val navigationItemId: Int = R.id.navigation_item_logbook

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This sets the same layout that getContentLayoutId returns, after the base onCreate has
        // run.
        setContentView(R.layout.logbook_activity)
    }

    companion object
}
