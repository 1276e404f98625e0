package unnamed;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.network.NetworkService;
import com.torvodor.app.ui.common.BaseActivity;

/**
 * Base of the screens that lead to an account (the app tour): the app's screen base plus the
 * services those screens are handed. Its injection hook is injectDependencies, called from
 * BaseActivity's applyTheme.
 */
public abstract class AccountBaseActivity extends BaseActivity {
    public AgreementManager sessionManager;
    public AppDatabase database;
    public SharedPreferences settings;
    public UploadManager syncManager;
    public ResetCallbackHolder<Intent> navigatorProvider;
    public AppConfigRepository appConfigRepository;
    public AlarmsManager alertScheduler;
    public NotificationManager notificationHelper;
    public Boolean permissionChecker;
    public ResetCallbackHolder<Intent> nextIntentProvider;
    public ResetCallbackHolder<UploadManager> uploaderProvider;
    public NetworkStatus networkMonitor;
    public Boolean connectivityChecker;
    public ActivityTracker appState;
    public FeatureFlags featureFlags;
    public NetworkService userRepository;
    public NetworkService authManager;
    public NetworkService accountRepository;

    public abstract void injectDependencies(AppComponent dependencies);

    @Override
    public void applyTheme(AppComponent component) {
        injectDependencies(component);
    }
}
