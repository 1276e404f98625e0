/*
 * Shows a blocking progress dialog while the app configuration downloads, then leaves the next
 * step to the supplied callbacks. onCreate opens the dialog and passes it to ProgressTaskRunner on
 * the activity's lifecycle scope, together with completion, success and failure objects that each
 * receive this activity. The handle that call returns is added to the subscriptions. onDestroy
 * dismisses the dialog before the activity goes away.
 */
package com.torvodor.app.ui.common;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.freestylelibre.app.es.R;

import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.AppConfigRepository;
import unnamed.ConfigDownloadCompletion;
import unnamed.ConfigDownloadFailureHandler;
import unnamed.ConfigDownloadSuccessAction;
import unnamed.DialogUtils;
import androidx.lifecycle.LifecycleOwnerKt;
import unnamed.InjectedActivity;
import unnamed.ProgressTaskRunner;
import unnamed.ResetCallbackHolder;

public class AppConfigurationDownloadActivity extends InjectedActivity {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Fetched from the same provider as the inherited appConfigRepository field.
     */
    public AppConfigRepository configRepository;
    public ProgressDialog progressDialog2;
    /**
     * Kept as the provider rather than a resolved Intent, so the next screen can be read from it
     * later.
     */
    public ResetCallbackHolder<Intent> nextIntent;

    @Override
    public final void injectDependencies(AppComponent dependencies) {
        AppComponentImpl component = (AppComponentImpl) dependencies;
        this.eventBus = component.eventBusProvider.get();
        this.sessionManager = component.sessionManagerProvider.get();
        this.database = component.databaseProvider.get();
        this.settings = component.settingsProvider.get();
        this.syncManager = component.syncManagerProvider.get();
        this.navigatorProvider = component.navigatorProvider;
        this.appConfigRepository = component.appConfigRepositoryProvider.get();
        this.alertScheduler = component.alertSchedulerProvider.get();
        this.notificationHelper = component.notificationHelperProvider.get();
        this.permissionChecker = component.permissionCheckerProvider.get();
        this.nextIntentProvider = component.nextIntentProvider;
        this.reportManagerProvider = component.reportManagerProvider;
        this.uploaderProvider = component.uploaderProvider;
        this.themeManager = component.themeManagerProvider.get();
        this.dialogFactoryProvider = component.dialogFactoryProvider;
        this.networkMonitor = component.networkMonitorProvider.get();
        this.connectivityChecker = component.connectivityCheckerProvider.get();
        this.backupManagerProvider = component.backupManagerProvider;
        this.appState = component.appStateProvider.get();
        AlarmManager manager = component.alarmManagerProvider.get();
        this.analytics = component.analyticsProvider.get();
        this.featureFlags = component.featureFlagsProvider.get();
        this.userRepository = component.userRepositoryProvider.get();
        this.configRepository = component.appConfigRepositoryProvider.get();
        this.nextIntent = component.nextIntentProvider;
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A null title and indeterminate set to true give a spinner that shows only the
        // downloading message.
        ProgressDialog show = ProgressDialog.show(this, null, getString(R.string.progressDownloadingConfiguration), true);
        this.progressDialog2 = show;
        // Not cancelable, so the back key or an outside tap cannot close the dialog while the
        // download is still running.
        show.setCancelable(false);
        // The lifecycle scope ties the download to this activity, because that scope is cancelled
        // when the activity is destroyed.
        this.subscriptions.add(ProgressTaskRunner.Companion.run(LifecycleOwnerKt.getLifecycleScope(this), this,
                "Downloading app config", this.progressDialog2, new ConfigDownloadCompletion(this),
                new ConfigDownloadSuccessAction(this, 0), new ConfigDownloadFailureHandler(this)));
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        ProgressDialog progressDialog = this.progressDialog2;
        // Dismissed before super.onDestroy so the dialog is not left attached to the window being
        // torn down; the second argument names this call site.
        DialogUtils.dismissSafely(progressDialog, "AppConfigurationDownloadActivity::onDestroy()");
        super.onDestroy();
    }
}
