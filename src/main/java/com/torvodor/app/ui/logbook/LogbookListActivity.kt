package com.torvodor.app.ui.logbook

import android.app.AlarmManager
import android.os.Bundle
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.common.BaseActivity
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.NavigationDrawerActivity
import unnamed.Screen

/**
 * Marked with BaseActivity.NfcRequired.
 */
@BaseActivity.NfcRequired
class LogbookListActivity : NavigationDrawerActivity() {

    /**
     * A null component skips injection. The lazy fields get the provider itself, not an instance
     * from it.
     */
    public override fun inject(component: AppComponent?) {
        if (null != component) {
            (component as AppComponentImpl).run {
                analytics = analyticsProvider.get()
                database = databaseProvider.get()
                preferences = preferencesProvider.get()
                eventBus = eventBusProvider.get()
                sensorManager = sensorManagerProvider.get()
                lazyAccount = accountProvider
                networkMonitor = networkMonitorProvider.get()
                notificationHelper = notificationHelperProvider.get()
                permissionHelper = permissionHelperProvider.get()
                dialogManager = dialogManagerProvider.get()
                lazyUploadScheduler = uploadSchedulerProvider
                lazyLocale = localeProvider
                lazyTerms = termsProvider
                nfcHelper = nfcHelperProvider.get()
                lazySession = sessionProvider
                syncManager = syncManagerProvider.get()
                backupManager = backupManagerProvider.get()
                lazyConfig = configProvider
                tokenProvider = tokenProviderProvider.get()
                val alarmManager: AlarmManager = alarmManagerProvider.get()
                clock = clockProvider.get()
                alarmScheduler = alarmSchedulerProvider.get()
                glucoseRepository = glucoseRepositoryProvider.get()
                noteRepository = noteRepositoryProvider.get()
                readingRepository = glucoseRepositoryProvider.get()
                logbookRepository = logbookRepositoryProvider.get()
                logbookFilter = logbookFilterProvider.get()
                // Shares uploadSchedulerProvider with lazyUploadScheduler.
                lazyLogbookUploadScheduler = uploadSchedulerProvider
            }
        }
    }

    public override fun getContentLayoutId(): Int = R.layout.logbook_activity

    override fun getScreen(): Screen {
        return Screen.LOGBOOK_LIST_ACTIVITY
    }

    public override fun getNavigationItemId(): Int = R.id.navigation_item_logbook

    /**
     * The content view is set here with logbook_activity, the same layout getContentLayoutId
     * returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logbook_activity)
    }

    companion object
}
