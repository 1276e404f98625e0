package unnamed;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.network.NetworkService;
import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.ui.common.BaseActivity;

import java.util.ArrayList;

import kotlinx.coroutines.Job;

/**
 * A base screen whose subclass takes its dependencies from the app component in inject(...)
 * (called from applyTheme, after BaseActivity filled its own fields), into the fields below.
 * The about, configuration download and data migration screens are such screens.
 */
public abstract class InjectedActivity extends BaseActivity {
    // the about screen's dependencies
    public ConsentTracker analyticsTracker;
    public AgreementManager sessionManager;
    public SharedPreferences sharedPreferences;
    public SharedPreferences settingsRepository;
    public NumeraAccountRepository accountRepository;
    public ResetCallbackHolder<NetworkService> userRepositoryProvider;
    public NetworkStatus networkMonitor;
    public SensorController sensorRepository;
    public MeasurementDataManager readingRepository;
    public AlarmsManager alarmRepository;
    public ResetCallbackHolder<NotificationManager> notificationHelperProvider;
    public ResetCallbackHolder<UploadManager> syncSchedulerProvider;
    public ResetCallbackHolder<AgreementManager> termsCheckerProvider;
    public TimeOsFunctions timeZoneMonitor;
    public ResetCallbackHolder<UploadManager> uploadServiceProvider;
    public MutableValue<String> userStore;
    public FeatureFlags featureFlags;
    public ResetCallbackHolder<NetworkService> loginManagerProvider;
    public GlucoseSource glucoseSource;
    public ActivityCallbacks appLifecycle;
    public PackageManager permissionHelper;
    public AlarmsManager alarmScheduler;
    public NotificationManager notificationChannels;
    public AlarmsManager alarmController;

    // the configuration download's and the data migration's dependencies
    public LocalBroadcastManager eventBus;
    public AppDatabase database;
    public SharedPreferences settings;
    public UploadManager syncManager;
    public ResetCallbackHolder<Intent> navigatorProvider;
    public AppConfigRepository appConfigRepository;
    public AlarmsManager alertScheduler;
    public NotificationManager notificationHelper;
    public Boolean permissionChecker;
    public ResetCallbackHolder<Intent> nextIntentProvider;
    public ResetCallbackHolder<ConsentTracker> reportManagerProvider;
    public ResetCallbackHolder<UploadManager> uploaderProvider;
    public Resources.Theme themeManager;
    public ResetCallbackHolder<AlertDialogs> dialogFactoryProvider;
    public Boolean connectivityChecker;
    public ResetCallbackHolder<android.app.backup.BackupManager> backupManagerProvider;
    public ActivityTracker appState;
    public NetworkService userRepository;

    /** Work this screen started; cancelled when it is destroyed. */
    public final ArrayList<Job> subscriptions = new ArrayList<>();

    @Override
    public void applyTheme(AppComponent appComponent) {
        if (appComponent != null) {
            inject(appComponent);
        }
    }

    /** Takes the screen's dependencies from the component (by default through injectDependencies). */
    public void inject(AppComponent component) {
        injectDependencies(component);
    }

    /** The Java screens' name of the injection hook; a screen overrides one of the two. */
    public void injectDependencies(AppComponent dependencies) {
        Logger2.debug("%s takes no dependencies of its own", getClass().getSimpleName());
    }

    /** Shows the layout's toolbar as the action bar, with the back arrow. */
    public final void setUpToolbar() {
        getToolbar();
        enableBackNavigation();
    }

    @Override
    public void onDestroy() {
        for (Job job : subscriptions) {
            job.cancel(null);
        }
        subscriptions.clear();
        super.onDestroy();
    }
}
