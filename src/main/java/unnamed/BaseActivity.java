package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.network.NumeraAccountRepository;

/**
 * The app's base screen (com.torvodor.app.ui.common.BaseActivity) as the alarm settings screens
 * and the note screen extend it: their injection hook is injectComponent or inject, called from
 * applyTheme once BaseActivity has filled its own fields, and these are the fields they set.
 */
public abstract class BaseActivity extends com.torvodor.app.ui.common.BaseActivity {
    public ConfigStore appConfig;
    public SharedPreferences userPreferences;
    public TimeOsFunctions clock;
    public Context appContext;
    public SensorController sensorRepository;
    public NumeraAccountRepository accountRepository;
    public NetworkStatus networkMonitor;
    public ResetCallbackHolder<Intent> startIntentProvider;
    public ResetCallbackHolder<Intent> navigatorProvider;
    public ResetCallbackHolder<AlertDialogs> dialogFactoryProvider;
    public MutableValue<Boolean> dndOverrideSetting;
    public ResetCallbackHolder<GlucoseUnit> unitProvider;
    public Boolean permissionChecker;
    public NotificationManager notificationHelper;
    public AlarmsManager alarmsManager;
    public NotificationManager alarmNotificationHelper;

    @Override
    public void applyTheme(AppComponent appComponent) {
        injectComponent(appComponent);
        inject(appComponent);
    }

    public void injectComponent(ActivityComponent activityComponent) {
    }

    public void inject(ActivityInjector injector) {
    }

    /** Makes the layout's toolbar the action bar (BaseActivity.getToolbar). */
    public final void setupToolbar() {
        getToolbar();
    }
}
