/*
 * Wires the app-wide objects together as providers, each fetched on demand. The constructor takes
 * the context holder from the builder, opens the app's preferences and assigns the providers so
 * that each one it depends on is set first. Many field initialisers are aliases that forward to
 * another provider, so different screens can read one object under their own names. A lambda reads
 * the fields it uses only when get() runs, so an alias declared above its target still works, as
 * long as nothing calls get() before that target is assigned. The inject methods copy either
 * provider results or whole providers onto screens, fragments and helpers; a whole provider lets
 * the receiver read a fresh value later.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.database.AppDatabaseImpl;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The app's component: it creates and holds the app-wide objects and hands them out through its
 * providers. App creates it in onCreate (Builder) and keeps it in App.appComponent; screens,
 * services and jobs read the providers they need or are injected through inject(...).
 * AppComponentImpl is its one implementation. Each provider field is set in the constructor; a
 * provider made with single() creates its object once, on the first get().
 */
public abstract class AppComponent implements ActivityComponent, ActivityInjector {

    /** Builds the component from the application's module. */
    public static final class Builder {
        /**
         * This must be set before build(). The constructor takes the application, the context and
         * the preferences from it.
         */
        public ActivityContextHolder contextHolder;

        public AppComponent build() {
            // Fails early with the holder's class name, so a missing module does not show up later
            // as a NullPointerException inside the constructor.
            if (contextHolder == null) {
                throw new IllegalStateException(ActivityContextHolder.class.getCanonicalName() + " must be set");
            }
            return new AppComponentImpl(this);
        }
    }

    /** A provider that creates its object on the first get() and then always gives that one. */
    public static <T> ResetCallbackHolder<T> single(final ResetCallbackHolder<T> factory) {
        // Each call wraps its own factory, so every provider made with single() has its own
        // instance and its own lock.
        return new ResetCallbackHolder<T>() {
            private volatile T instance;

            @Override
            public T get() {
                // The first read of the volatile field takes no lock, so once the object exists
                // every later get() is just this read.
                T result = instance;
                if (result == null) {
                    synchronized (this) {
                        // The field is read again under the lock, so when two threads race on the
                        // first get(), the factory runs once and both threads get its object.
                        result = instance;
                        if (result == null) {
                            // If the factory returns null, instance stays null and the next get()
                            // calls the factory again.
                            result = factory.get();
                            instance = result;
                        }
                    }
                }
                return result;
            }
        };
    }

    public final ActivityContextHolder appModule;
    public final App app;
    /**
     * Not final, unlike the other core fields; lambdas that use context read it at get() time.
     */
    public Context context;
    public final SharedPreferences sharedPreferences;

    public final ResetCallbackHolder<App> appProvider;
    public ResetCallbackHolder<SharedPreferences> sharedPreferencesProvider;
    /**
     * These fields are not final, so an alias that forwards to one of them picks up a replacement
     * assigned later.
     */
    public ResetCallbackHolder<AppDatabase> appDatabaseProvider;
    // Glucose settings with the readings and notes of the graphs; the logbook's note filter
    public ResetCallbackHolder<MeasurementDataManager> measurementDataManagerProvider;
    public final ResetCallbackHolder<NoteFilter> noteFilterProvider;
    public final ResetCallbackHolder<AdapterFactory> adapterFactoryProvider;
    public final ResetCallbackHolder<MutableValue<CarbUnit>> carbUnitProvider;
    public final ResetCallbackHolder<MutableValue<Float>> defaultServingSizeProvider;
    public ResetCallbackHolder<ActivityCallbacks> activityCallbacksProvider;
    public ResetCallbackHolder<UploadManager> uploadManagerProvider;
    public final ResetCallbackHolder<MutableValue<TtsSetting>> ttsSettingProvider;
    public ResetCallbackHolder<TimeOsFunctions> timeOsFunctionsProvider;
    public IntentProvider startIntentProvider;
    /** The start intent provider as App keeps it (App.intentRelay). */
    public final ResetCallbackHolder<android.content.Intent> intentProvider;
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkErrors> networkErrorsProvider;
    public final ResetCallbackHolder<MutableValue<String>> serialNumberProvider;
    /**
     * An EnumMap keyed by AlarmType, wrapped in a synchronized map so that calls on it are
     * serialised.
     */
    public final ResetCallbackHolder<Map<AlarmType, Integer>> alarmCountsProvider;
    public ResetCallbackHolder<MutableValue<Long>> hipaaConsentTimeProvider;
    public ResetCallbackHolder<MutableValue<Long>> rweConsentTimeProvider;
    public ResetCallbackHolder<SensorController> sensorControllerProvider;
    public ResetCallbackHolder<GlucoseSource> glucoseSourceProvider;
    public ResetCallbackHolder<AlarmsManager> alarmsManagerProvider;
    public ResetCallbackHolder<BleController> bleControllerProvider;
    public final ResetCallbackHolder<ValueHolder<Object>> valueHolderProvider;
    public ResetCallbackHolder<ConsentTracker> analyticsProvider;
    public ResetCallbackHolder<NotificationManager> notificationManagerProvider;
    public final ResetCallbackHolder<FileLogWriter> loggingTreeProvider;
    public final ResetCallbackHolder<MutableValue<Boolean>> licenseEnabledProvider;
    public ResetCallbackHolder<GlucoseUnit> glucoseUnitProvider;
    public final ResetCallbackHolder<android.app.AlarmManager> alarmManagerProvider;
    public final ResetCallbackHolder<ReminderNotifier<ReminderNotification>> reminderNotifierProvider;
    public final ResetCallbackHolder<MutableValue<Boolean>> dndOverrideEnabledProvider;

    // Home and sensor
    public final SensorModule sensorModule = new SensorModule();
    /**
     * Field initialisers run before the constructor body, so this provider and the other
     * initialised ones exist before any constructor assignment.
     */
    public final ResetCallbackHolder<SwitchSensor> switchSensorProvider = single(SwitchSensor::new);
    public ResetCallbackHolder<MutableValue<String>> pendingSerialNumberProvider;
    public final ResetCallbackHolder<MutableValue<String>> activeSerialNumberProvider;
    public final ResetCallbackHolder<String> viewedSerialNumberProvider;
    public final ResetCallbackHolder<ValueRange<Float>> glucoseThresholdsProvider;
    public final ResetCallbackHolder<TargetRange> targetRangeProvider;
    public final ResetCallbackHolder<SensorSession> sensorSessionProvider;
    public final ResetCallbackHolder<SensorEvent> sensorEventProvider;
    /**
     * agreementsProvider builds a new list on every get(), so each get() here yields a fresh
     * Agreement object of that type.
     */
    public final ResetCallbackHolder<Agreement> hipaaAgreementKeyProvider = () -> this.agreementOf(AgreementType.HIPAA);
    public final ResetCallbackHolder<Agreement> rweAgreementKeyProvider = () -> this.agreementOf(AgreementType.REAL_WORLD_EVIDENCE);
    // The same objects under the names the home screen's injection hook reads
    public final ResetCallbackHolder<AgreementManager> consentRepositoryProvider = () -> this.agreementManagerProvider.get();
    public final ResetCallbackHolder<TimeOsFunctions> timeFunctionsProvider = () -> this.timeOsFunctionsProvider.get();
    public final ResetCallbackHolder<SharedPreferences> preferenceStoreProvider = () -> this.sharedPreferencesProvider.get();
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkService> deviceSettingsProvider = () -> this.networkServiceProvider.get();
    /**
     * It gives null, not an empty map, when no newer agreement version is pending.
     */
    public final ResetCallbackHolder<java.util.Map<Agreement, Integer>> agreementMapProvider = () -> this.versionResultsProvider.get();
    public final ResetCallbackHolder<ConsentTracker> consentStoreProvider = () -> this.analyticsProvider.get();
    public final ResetCallbackHolder<AlarmsManager> alarmStoreProvider = () -> this.alarmsManagerProvider.get();
    public final ResetCallbackHolder<AlarmsManager> lateJoinCheckerProvider = () -> this.alarmsManagerProvider.get();
    public final ResetCallbackHolder<SensorController> sensorCacheProvider = () -> this.sensorControllerProvider.get();
    public final ResetCallbackHolder<MutableValue<String>> pendingSerialHolderProvider = () -> this.pendingSerialNumberProvider.get();
    public final ResetCallbackHolder<MutableValue<Integer>> pendingSyncCountProvider;
    public final ResetCallbackHolder<MutableValue<Integer>> pendingScanCountProvider;
    public ResetCallbackHolder<MutableValue<Long>> syncCounterProvider;
    public final ResetCallbackHolder<Boolean> networkTimeRequiredProvider;
    public final ResetCallbackHolder<MutableValue<Boolean>> networkTimeEnabledProvider;
    public ResetCallbackHolder<MutableValue<Long>> sensorConfigProvider;
    public ResetCallbackHolder<MutableValue<Long>> sensorHistoryProvider;

    // Web content, about, configuration, migration
    public final ResetCallbackHolder<ConfigStore> configStoreProvider = () -> App.configuration;
    public final ResetCallbackHolder<AppConfigRepository> appConfigRepositoryProvider;
    public final ResetCallbackHolder<LabelingService> labelingServiceProvider;
    /**
     * A new ConnectedAppInfo is built on every get(), from the configured URL and the build's
     * version code.
     */
    public final ResetCallbackHolder<ConnectedAppInfo> connectedAppInfoProvider = () ->
            new ConnectedAppInfo(App.configuration.getString(ConfigKey.ConnectedAppsUrl), com.torvodor.app.BuildConfig.VERSION_CODE);
    /**
     * It is assigned in the constructor to the same IntentProvider object as startIntentProvider
     * and intentProvider.
     */
    public final ResetCallbackHolder<android.content.Intent> nextIntentProvider;
    // The same objects under the names the about, configuration-download and migration
    // screens' injection hooks read (InjectedActivity's fields)
    public final ResetCallbackHolder<ConsentTracker> analyticsTrackerProvider = () -> this.analyticsProvider.get();
    public final ResetCallbackHolder<SharedPreferences> settingsRepositoryProvider = () -> this.sharedPreferencesProvider.get();
    public final ResetCallbackHolder<SensorController> sensorRepositoryProvider = () -> this.sensorControllerProvider.get();
    public final ResetCallbackHolder<GlucoseUnit> glucoseUnitsProvider = () -> this.glucoseUnitProvider.get();
    public final ResetCallbackHolder<MeasurementDataManager> readingRepositoryProvider = () -> this.measurementDataManagerProvider.get();
    public final ResetCallbackHolder<AlarmsManager> alarmRepositoryProvider = () -> this.alarmsManagerProvider.get();
    public final ResetCallbackHolder<AlarmsManager> alarmSchedulerProvider = () -> this.alarmsManagerProvider.get();
    public final ResetCallbackHolder<UploadManager> syncSchedulerProvider = () -> this.uploadManagerProvider.get();
    public final ResetCallbackHolder<UploadManager> uploadServiceProvider = () -> this.uploadManagerProvider.get();
    public final ResetCallbackHolder<AgreementManager> termsCheckerProvider = () -> this.agreementManagerProvider.get();
    public final ResetCallbackHolder<TimeOsFunctions> timeZoneMonitorProvider = () -> this.timeOsFunctionsProvider.get();
    public final ResetCallbackHolder<MutableValue<String>> userStoreProvider = () -> this.accountIdProvider.get();
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkService> loginManagerProvider = () -> this.networkServiceProvider.get();
    public final ResetCallbackHolder<ActivityCallbacks> appLifecycleProvider = () -> this.activityCallbacksProvider.get();
    /**
     * The context is read at get() time, so this needs the constructor to have run first.
     */
    public final ResetCallbackHolder<android.content.pm.PackageManager> permissionHelperProvider = () -> this.context.getPackageManager();
    public final ResetCallbackHolder<NotificationManager> notificationChannelsProvider = () -> this.notificationManagerProvider.get();
    /**
     * DeviceHeaders.INSTANCE is returned as it stands; this provider does not create anything.
     */
    public final ResetCallbackHolder<DeviceHeaders> deviceInfoProvider = () -> DeviceHeaders.INSTANCE;
    /**
     * The regulatory information is built from resources again on each get().
     */
    public final ResetCallbackHolder<RegulatoryInfo> regulatoryInfoProvider = () -> RegulatoryInfo.fromResources(this.context);
    public final ResetCallbackHolder<androidx.localbroadcastmanager.content.LocalBroadcastManager> eventBusProvider =
            () -> androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context);
    public final ResetCallbackHolder<ConsentTracker> reportManagerProvider = () -> this.analyticsProvider.get();
    public final ResetCallbackHolder<android.content.res.Resources.Theme> themeManagerProvider = () -> this.context.getTheme();
    public final ResetCallbackHolder<AlertDialogs> dialogFactoryProvider = () -> AlertDialogs.INSTANCE;
    /**
     * A new BackupManager is built on each get().
     */
    public final ResetCallbackHolder<android.app.backup.BackupManager> backupManagerProvider =
            () -> new android.app.backup.BackupManager(this.context);
    // Onboarding, agreements, settings rows
    public ResetCallbackHolder<Boolean> networkConnectedProvider;
    public final ResetCallbackHolder<String> countryProvider;
    public final ResetCallbackHolder<java.util.ArrayList<Agreement>> agreementsProvider;
    public final ResetCallbackHolder<MutableValue<GlucoseUnit>> unitValueProvider;
    /**
     * True once the unit preference has been stored; the value of the unit does not matter here.
     */
    public final ResetCallbackHolder<Boolean> unitsChanged;
    public final ResetCallbackHolder<GlucoseUnit> unitOfMeasurementProvider;
    public final ResetCallbackHolder<MutableValue<Boolean>> featureFlagProvider;
    // The same objects under the names the screens' injection hooks read.
    public final ResetCallbackHolder<SharedPreferences> userPreferencesProvider = () -> this.sharedPreferencesProvider.get();
    public final ResetCallbackHolder<AgreementManager> sessionProvider = () -> this.agreementManagerProvider.get();
    public final ResetCallbackHolder<AgreementManager> agreementRepositoryProvider = () -> this.agreementManagerProvider.get();
    /**
     * The names differ from the keys: this reads the holder stored under
     * last_agreement_check_time, which the constructor assigns to syncCounterProvider.
     */
    public final ResetCallbackHolder<MutableValue<Long>> lastAgreementCheckTimeProvider = () -> this.syncCounterProvider.get();
    /**
     * This reads the last_sync_time holder, which the constructor assigns to sensorConfigProvider.
     */
    public final ResetCallbackHolder<MutableValue<Long>> lastSyncTimeProvider = () -> this.sensorConfigProvider.get();
    /**
     * This reads the last_scan_time holder, which the constructor assigns to
     * sensorHistoryProvider.
     */
    public final ResetCallbackHolder<MutableValue<Long>> lastScanTimeProvider = () -> this.sensorHistoryProvider.get();
    public final ResetCallbackHolder<android.content.Intent> intentLauncherProvider = () -> this.startIntentProvider.get();
    public final ResetCallbackHolder<SensorController> sensorStatusProvider = () -> this.sensorControllerProvider.get();
    public final ResetCallbackHolder<BleController> foregroundServiceProvider = () -> this.bleControllerProvider.get();
    public final ResetCallbackHolder<MutableValue<Long>> hipaaAcceptanceProvider = () -> this.hipaaConsentTimeProvider.get();
    public final ResetCallbackHolder<MutableValue<Long>> rweAcceptanceProvider = () -> this.rweConsentTimeProvider.get();
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkService> networkProvider = () -> this.networkServiceProvider.get();
    public final ResetCallbackHolder<ConsentTracker> trackerProvider = () -> this.analyticsProvider.get();
    public final ResetCallbackHolder<Boolean> networkConnected = () -> this.networkConnectedProvider.get();
    public final ResetCallbackHolder<TimeOsFunctions> timeSourceProvider = () -> this.timeOsFunctionsProvider.get();
    public final ResetCallbackHolder<android.content.Intent> penScanIntent = () -> this.startIntentProvider.get();
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkService> networkStatus = () -> this.networkServiceProvider.get();
    public final ResetCallbackHolder<java.util.Map<Agreement, Integer>> agreementMap = () -> this.versionResultsProvider.get();
    public final ResetCallbackHolder<GlucoseUnit> glucoseUnit = () -> this.glucoseUnitProvider.get();
    /**
     * A plain value, not a provider: the constructor fills it once from
     * networkTimeEnabledProvider, so it is the same holder instance.
     */
    public final MutableValue<Boolean> networkTimeEnabled;
    /**
     * App.activityTracker is read on every get(), so the result is null until App sets it.
     */
    public final ResetCallbackHolder<ActivityTracker> appStateProvider = () -> App.activityTracker;
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkService> authManagerProvider = () -> this.networkServiceProvider.get();
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkService> userRepositoryProvider = () -> this.networkServiceProvider.get();
    public final ResetCallbackHolder<SharedPreferences> appPreferencesProvider = () -> this.sharedPreferencesProvider.get();
    public final ResetCallbackHolder<SharedPreferences> settingsProvider = () -> this.sharedPreferencesProvider.get();
    public final ResetCallbackHolder<GlucoseSource> sensorStoreProvider = () -> this.glucoseSourceProvider.get();
    public final ResetCallbackHolder<FeatureFlags> featureFlagsProvider = () -> App.featureFlags;
    public final ResetCallbackHolder<AppDatabase> databaseProvider = () -> this.appDatabaseProvider.get();
    public final ResetCallbackHolder<NotificationManager> notificationHelperProvider = () -> this.notificationManagerProvider.get();
    public final ResetCallbackHolder<UploadManager> syncManagerProvider = () -> this.uploadManagerProvider.get();
    public final ResetCallbackHolder<UploadManager> uploaderProvider = () -> this.uploadManagerProvider.get();
    public final ResetCallbackHolder<AgreementManager> sessionManagerProvider = () -> this.agreementManagerProvider.get();
    public final ResetCallbackHolder<com.torvodor.app.core.alarms.AlarmsManager> alertSchedulerProvider = () -> this.alarmsManagerProvider.get();
    public final ResetCallbackHolder<android.content.Intent> navigatorProvider = () -> this.startIntentProvider.get();
    public final ResetCallbackHolder<NetworkStatus> networkMonitorProvider = () -> this.networkStatusProvider.get();
    public final ResetCallbackHolder<Boolean> connectivityCheckerProvider = () -> this.networkConnectedProvider.get();
    /**
     * This forwards to permissionResultProvider, which is declared further down. That is fine
     * because the field is read only when get() runs.
     */
    public final ResetCallbackHolder<Boolean> permissionCheckerProvider = () -> this.permissionResultProvider.get();

    /** The glucose unit the user chose. */
    public GlucoseUnit glucoseUnit() {
        // This asks the unit preference again on each call, so a unit the user changed shows up at
        // once.
        return glucoseUnitProvider.get();
    }
    /** The signed-in user's token; empty when nobody is signed in. */
    public final ResetCallbackHolder<String> tokenProvider = () -> {
        String token = TokenProvider.getCurrentUserToken(context);
        // Callers always get a String: a missing token becomes the empty string rather than null.
        return token != null ? token : "";
    };
    /** Whether the app may show notifications (alarms and reminders need it). */
    public final ResetCallbackHolder<Boolean> permissionResultProvider = () ->
            androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();

    // Base screens: what every BaseActivity injects into itself (inject(BaseActivity))
    /** Agreements whose newer version the daily check found, with that version (to re-offer). */
    public final java.util.Map<Agreement, Integer> pendingAgreementVersions =
            java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<Agreement, Integer>());
    /** A copy of the pending agreements; null while there are none. */
    public final ResetCallbackHolder<java.util.Map<Agreement, Integer>> versionResultsProvider = () -> {
        // A synchronized map locks on itself, so holding its lock keeps writers out while the
        // isEmpty check and the copy run as one step.
        synchronized (pendingAgreementVersions) {
            // It returns a copy, so callers can iterate without the lock while the daily check
            // goes on writing to the shared map. The LinkedHashMap keeps insertion order.
            return pendingAgreementVersions.isEmpty() ? null : new java.util.LinkedHashMap<>(pendingAgreementVersions);
        }
    };
    /**
     * This is one of the field-initialised single() providers: one instance is created on the
     * first get().
     */
    public final ResetCallbackHolder<PenScanManager> penScanManagerProvider = single(PenScanManager::new);
    /**
     * The context is read at the first get(), after the constructor has set it. AgreementManager
     * then switches to the application context where one exists.
     */
    public final ResetCallbackHolder<AgreementManager> agreementManagerProvider = single(() -> new AgreementManager(context));

    // areas 5 (account) and 10 (background work)
    public final ResetCallbackHolder<com.torvodor.app.network.NumeraAccountRepository> accountRepositoryProvider;
    public ResetCallbackHolder<com.torvodor.app.network.NetworkService> networkServiceProvider;
    /** Consent answers are uploaded only for a signed-in account. */
    public ResetCallbackHolder<Boolean> enabledProvider;
    public ResetCallbackHolder<MutableValue<String>> accountIdProvider;
    public ResetCallbackHolder<NetworkStatus> networkStatusProvider;
    /** The e-mail address last typed on an account screen, to prefill the next one. */
    public ResetCallbackHolder<MutableValue<String>> savedEmailPreferenceProvider;
    // The same providers under the names the account screens read
    public final ResetCallbackHolder<Boolean> networkAvailable = () -> this.networkConnectedProvider.get();
    public final ResetCallbackHolder<com.torvodor.app.network.NetworkService> networkClientProvider = () -> this.networkServiceProvider.get();
    public final ResetCallbackHolder<MutableValue<String>> emailPreferenceProvider = () -> this.savedEmailPreferenceProvider.get();
    public final ResetCallbackHolder<MutableValue<String>> accountPreferenceProvider = () -> this.accountIdProvider.get();
    /** The app's preferences and flow state under the names the logbook screens read. */
    public final ResetCallbackHolder<SharedPreferences> preferencesProvider = () -> this.sharedPreferencesProvider.get();
    /** The configuration, the clock and the app's context under the names the alarm settings read. */
    public final ResetCallbackHolder<ConfigStore> appConfigProvider = () -> App.configuration;
    public final ResetCallbackHolder<TimeOsFunctions> clockProvider = () -> this.timeOsFunctionsProvider.get();
    /**
     * This gives the context field as it is at get() time.
     */
    public final ResetCallbackHolder<Context> appContextProvider = () -> this.context;
    /** networkConnectedProvider under the name the sign-out upload reads. */
    public final ResetCallbackHolder<Boolean> networkReachableProvider = () -> this.networkConnectedProvider.get();
    /** Whether an account is signed in on this phone. */
    public final ResetCallbackHolder<Boolean> loggedInProvider = () -> this.enabledProvider.get();

    protected AppComponent(Builder builder) {
        // The order matters here: app and context come from the holder, and the preferences need
        // the context.
        appModule = builder.contextHolder;
        app = (App) appModule.application;
        context = appModule.context;
        // Provider factories below capture this preferences object, so every holder built on it
        // reads the same file.
        sharedPreferences = PreferenceEditors.getPreferences(context, false);

        // The app was cast once above, so this returns the same object each time.
        appProvider = () -> app;
        sharedPreferencesProvider = () -> sharedPreferences;
        // The database is opened lazily. measurementDataManagerProvider and
        // accountRepositoryProvider reach it through this provider.
        appDatabaseProvider = single(() -> new AppDatabaseImpl(context));
        activityCallbacksProvider = single(ActivityCallbacks::new);
        uploadManagerProvider = single(() -> new UploadManager(context));
        ttsSettingProvider = single(() -> MutableValue.ofEnum(sharedPreferences, "KEY_TEXT_TO_SPEECH_V2", TtsSetting.OFF, TtsSetting.class));
        timeOsFunctionsProvider = single(TimeOsFunctions::new);
        // This one IntentProvider object also serves as intentProvider, nextIntentProvider and the
        // aliases that forward to startIntentProvider.
        startIntentProvider = new IntentProvider(context);
        intentProvider = startIntentProvider;
        networkErrorsProvider = single(com.torvodor.app.network.NetworkErrors::new);
        serialNumberProvider = single(() -> MutableValue.ofString(sharedPreferences, "serial_number", null));
        // An EnumMap keyed by AlarmType, wrapped so calls on it are serialised. It starts empty.
        alarmCountsProvider = single(() -> Collections.synchronizedMap(new EnumMap<AlarmType, Integer>(AlarmType.class)));
        // A default of -1 stands for a consent time that was never stored.
        hipaaConsentTimeProvider = single(() -> MutableValue.ofLong(sharedPreferences, "hipaa_consent_time", -1L));
        rweConsentTimeProvider = single(() -> MutableValue.ofLong(sharedPreferences, "rwe_consent_time", -1L));
        // TimeOsFunctions is fetched through its provider, so both share the single clock
        // instance.
        sensorControllerProvider = single(() -> new SensorController(timeOsFunctionsProvider.get()));
        // This is not single() itself, but it forwards to the single sensor controller, so glucose
        // source and sensor controller are one object.
        glucoseSourceProvider = () -> sensorControllerProvider.get();
        // The data manager needs the sensor controller and the database, and it creates both
        // through their providers on its first get().
        measurementDataManagerProvider = single(() -> new MeasurementDataManager(sharedPreferences, sensorControllerProvider.get(), appDatabaseProvider.get()));
        // The flag is read on every check through the supplier. It counts as off while
        // App.featureFlags is null.
        noteFilterProvider = single(() -> new NoteFilter(() -> App.featureFlags != null && App.featureFlags.isEnabled(FeatureFlag.InsulinPenFeature)));
        adapterFactoryProvider = single(AdapterFactory::new);
        carbUnitProvider = single(() -> MutableValue.ofEnum(sharedPreferences, "carbUnit", CarbUnit.GRAMS, CarbUnit.class));
        // The holder defaults to 15 when no serving size is stored.
        defaultServingSizeProvider = single(() -> MutableValue.ofFloat(sharedPreferences, "defaultServingSize", 15f));
        analyticsProvider = single(() -> new ConsentTracker(context));
        // The alarms manager gets a new AlarmNotifier and the shared database.
        alarmsManagerProvider = single(() -> new AlarmsManager(app, new AlarmNotifier(), appDatabaseProvider.get()));
        // The BLE controller's factory (one instance through single()).
        bleControllerProvider = single(new SessionProviderFactory(appModule, appProvider, sensorControllerProvider,
                sharedPreferencesProvider, alarmsManagerProvider, timeOsFunctionsProvider, analyticsProvider));
        // One ValueHolder is created on the first get().
        valueHolderProvider = single(ValueHolder::new);
        // Not single(): the system service is looked up on each get().
        notificationManagerProvider = () -> (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Log files go under a logs folder inside the app's files directory.
        loggingTreeProvider = single(() -> new FileLogWriter(new File(context.getFilesDir(), "logs").getPath()));
        licenseEnabledProvider = single(() -> MutableValue.ofBoolean(sharedPreferences, ActivityTracker.KEY_LICENSE_LOCKED, false));
        // This builds a new holder for the unit key on each get() and returns its current value,
        // or MG_PER_DECILITER when no value is set.
        glucoseUnitProvider = () -> MutableValue.ofEnum(sharedPreferences, "KEY_GLUCOSE_UNITS_V2", GlucoseUnit.MG_PER_DECILITER, GlucoseUnit.class).get();
        alarmManagerProvider = () -> (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        reminderNotifierProvider = single(ReminderNotifier::new);
        // Set until the first low/high alarm switch-on also switched the signal loss alarm on.
        dndOverrideEnabledProvider = single(() -> MutableValue.ofBoolean(sharedPreferences, "dnd_override_enabled", true));
        // Web content, about, configuration, migration
        appConfigRepositoryProvider = single(() -> new AppConfigRepository(context, App.configuration));
        // This is a separate, lazily created LabelingService. It is not the one AgreementManager
        // builds for its own api.
        labelingServiceProvider = single(() -> new LabelingService(context));
        nextIntentProvider = startIntentProvider;
        // Home and sensor
        pendingSerialNumberProvider = single(() -> MutableValue.ofString(sharedPreferences, "pending_serial_number", null));
        activeSerialNumberProvider = single(() -> MutableValue.ofString(sharedPreferences, "active_serial_number", null));
        // This reads the currently stored serial number on each get() and returns null when none
        // is stored.
        viewedSerialNumberProvider = () -> serialNumberProvider.get().get();
        // These fixed values are not read from the user's settings, and a new range object is
        // built on each get().
        glucoseThresholdsProvider = () -> new ValueRange<>(70f, 180f);
        targetRangeProvider = () -> new TargetRange(70f, 180f);
        sensorSessionProvider = single(() -> new SensorSession(sensorControllerProvider.get()));
        // The current sensor is looked up on each get(), so the event always matches the sensor
        // the controller holds now.
        sensorEventProvider = () -> {
            com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor<?> sensor = sensorControllerProvider.get().getCurrentSensor();
            // It gives null when no sensor is current. A sensor that SensorState counts as stale
            // is reported as ENDED, any other as ACTIVATED.
            return sensor == null ? null : new SensorEvent(sensor.getSerialNumber(),
                    SensorState.isStale((com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor) sensor) ? SensorEvent.Type.ENDED : SensorEvent.Type.ACTIVATED);
        };
        pendingSyncCountProvider = single(() -> MutableValue.ofInteger(sharedPreferences, "pending_sync_count", 0));
        pendingScanCountProvider = single(() -> MutableValue.ofInteger(sharedPreferences, "pending_scan_count", 0));
        // This starts at 0 until the first check is recorded, which callers can read as never
        // checked.
        syncCounterProvider = single(() -> MutableValue.ofLong(sharedPreferences, "last_agreement_check_time", 0L));
        // An unset AUTO_TIME setting counts as 1, so the result is true unless the device has
        // automatic time switched off.
        networkTimeRequiredProvider = () -> android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1) == 1;
        networkTimeEnabledProvider = single(() -> MutableValue.ofBoolean(sharedPreferences, "network_time_enabled", true));
        sensorConfigProvider = single(() -> MutableValue.ofLong(sharedPreferences, "last_sync_time", 0L));
        sensorHistoryProvider = single(() -> MutableValue.ofLong(sharedPreferences, "last_scan_time", 0L));
        // Onboarding, agreements, settings rows
        networkConnectedProvider = () -> {
            // A missing connectivity service or no active network both give false.
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        };
        // The country code is read from App.configuration on each get().
        countryProvider = () -> App.configuration.getString(ConfigKey.CountryCode);
        // The agreements of the country, in the order they are shown: terms of use, privacy
        // notice, then the optional HIPAA authorisation and research consent.
        agreementsProvider = () -> new java.util.ArrayList<>(java.util.Arrays.asList(
                new Agreement(AgreementType.TERMS_OF_USE, com.freestylelibre.app.es.R.string.termsOfUseTitle,
                        com.freestylelibre.app.es.R.string.agreementUpdated_termsOfUse, com.freestylelibre.app.es.R.string.agreementCheckbox_termsOfUse),
                new Agreement(AgreementType.PRIVACY_NOTICE, com.freestylelibre.app.es.R.string.privacyNoticeTitle,
                        com.freestylelibre.app.es.R.string.agreementUpdated_privacyNotice, com.freestylelibre.app.es.R.string.agreementCheckbox_privacyNotice),
                new Agreement(AgreementType.HIPAA, com.freestylelibre.app.es.R.string.hipaaTitle,
                        com.freestylelibre.app.es.R.string.agreementUpdated_hipaa, com.freestylelibre.app.es.R.string.agreementCheckbox_hipaa),
                new Agreement(AgreementType.REAL_WORLD_EVIDENCE, com.freestylelibre.app.es.R.string.researchAgreementTitle,
                        com.freestylelibre.app.es.R.string.agreementUpdated_research, com.freestylelibre.app.es.R.string.agreementCheckbox_research)));
        // This holder uses the same key as glucoseUnitProvider, but it is kept as one instance so
        // isSet() can be asked.
        unitValueProvider = single(() -> MutableValue.ofEnum(sharedPreferences, "KEY_GLUCOSE_UNITS_V2", GlucoseUnit.MG_PER_DECILITER, GlucoseUnit.class));
        unitsChanged = () -> unitValueProvider.get().isSet();
        // It gives null until the user has chosen a unit, whereas glucoseUnitProvider falls back
        // to mg/dL.
        unitOfMeasurementProvider = () -> unitValueProvider.get().isSet() ? unitValueProvider.get().get() : null;
        featureFlagProvider = single(() -> MutableValue.ofBoolean(sharedPreferences, "trend_explanation_seen", false));
        // This must follow the assignment of networkTimeEnabledProvider above; otherwise the get()
        // would meet a null field.
        networkTimeEnabled = networkTimeEnabledProvider.get();
        // areas 5 (account) and 10 (background work)
        accountRepositoryProvider = single(() -> com.torvodor.app.network.NetworkModule.createAccountRepository(app, context, sharedPreferences,
                glucoseSourceProvider.get(), timeOsFunctionsProvider.get(), analyticsProvider.get(),
                ((AppDatabaseImpl) appDatabaseProvider.get()).databaseHelper,
                hipaaConsentTimeProvider.get(), rweConsentTimeProvider.get()));
        // Network service and account repository are the same single object.
        networkServiceProvider = () -> accountRepositoryProvider.get();
        // The account service is asked on each get(), so signing in or out shows up at once.
        enabledProvider = () -> networkServiceProvider.get().isSignedIn();
        // This reads the repository's accountId field on each get().
        accountIdProvider = () -> accountRepositoryProvider.get().accountId;
        // This wraps the current connectivity answer from networkConnectedProvider on each get().
        networkStatusProvider = () -> NetworkStatus.of(networkConnectedProvider.get());
        // A holder created once, empty by default, that keeps the last typed e-mail address under
        // saved_email.
        savedEmailPreferenceProvider = single(() -> MutableValue.ofString(sharedPreferences, "saved_email", null));
    }

    // Home and sensor
    /** The type of the notification that opened the home screen. */
    public MutableValue<AlarmType> notificationTypeHolder() {
        // A new holder is created on each call, reading home_notification_type. It is null when no
        // type is stored.
        return MutableValue.ofEnum(sharedPreferences, "home_notification_type", null, AlarmType.class);
    }

    /** Whether moving to a sensor started on another phone is switched on for this user. */
    public boolean sensorTransitionEnabled() {
        // It is off until the preference is stored as true.
        return sharedPreferences.getBoolean("sensor_transition_enabled", false);
    }

    /** Whether the sensors this app uses tolerate vitamin C. */
    public boolean isVitaminCSupported() {
        // It defaults to false when the preference has never been stored.
        return sharedPreferences.getBoolean("vitamin_c_supported", false);
    }

    public void injectScanHelper(ScanHelper helper) {
        // The helper gets the stored speech setting holder, which defaults to OFF.
        helper.setTtsSetting(ttsSettingProvider.get());
    }

    // Web content
    public void inject(com.torvodor.app.ui.common.WebViewActivity activity) {
        // This fills the values once, when the screen is injected. A later unit change reaches the
        // screen only on the next inject.
        activity.glucoseUnit = glucoseUnitProvider.get();
        activity.connectedAppInfo = connectedAppInfoProvider.get();
        activity.appVersionCode = com.torvodor.app.BuildConfig.VERSION_CODE;
        activity.mLabelingService = labelingServiceProvider.get();
    }

    /** The country screen: the country, its agreements and the account service. */
    public void inject(com.torvodor.app.ui.setup.CountrySelectionActivity activity) {
        // The country code is read from the configuration at injection time.
        activity.countryCode = countryProvider.get();
        // A copy of a freshly built list, so the screen may change it without affecting other
        // readers.
        activity.countries = new java.util.ArrayList<>(agreementsProvider.get());
        activity.networkService = networkServiceProvider.get();
    }

    /** The fields of every base screen, filled by BaseActivity.onCreate before its applyTheme hook. */
    public void inject(com.torvodor.app.ui.common.BaseActivity activity) {
        // Both lookups go through agreementOf, so each field holds a newly built Agreement of its
        // type.
        activity.hipaaAgreementKey = agreementOf(AgreementType.HIPAA);
        activity.rweAgreementKey = agreementOf(AgreementType.REAL_WORLD_EVIDENCE);
        activity.timeFunctions = timeOsFunctionsProvider.get();
        activity.agreementRepository = agreementManagerProvider.get();
        activity.pendingSyncCount = pendingSyncCountProvider.get();
        activity.pendingScanCount = pendingScanCountProvider.get();
        activity.lastAgreementCheckTime = syncCounterProvider.get();
        // The providers themselves are handed over here and below, so the screen reads current
        // values later rather than values from injection time.
        activity.penScanIntent = startIntentProvider;
        activity.networkStatus = networkServiceProvider;
        // The screen gets the snapshot provider, which gives null while nothing is pending, not
        // the shared map itself.
        activity.agreementMap = versionResultsProvider;
        activity.networkTimeEnabled = networkTimeEnabledProvider.get();
        activity.networkTimeRequired = networkTimeRequiredProvider;
        activity.lastSyncTime = sensorConfigProvider.get();
        activity.lastScanTime = sensorHistoryProvider.get();
        // The unit is handed over as a provider, so each read asks the preference again.
        activity.glucoseUnit = glucoseUnitProvider;
        activity.sensorStatus = sensorControllerProvider.get();
        activity.analytics = analyticsProvider.get();
        activity.penScanManager = penScanManagerProvider.get();
        // The BLE controller is created here on the first injection if nothing else has asked for
        // it yet.
        activity.foregroundService = bleControllerProvider.get();
    }

    /** The pen list screen's own fields (BaseActivity fills the base ones). */
    public void inject(com.torvodor.app.ui.insulinpens.InsulinPenListActivity activity) {
        // Only the fields this screen adds itself are set here.
        activity.setNetworkService(networkServiceProvider.get());
        activity.setIntentProvider(startIntentProvider);
    }

    /** The pen set-up wizard's own fields (BaseActivity fills the base ones). */
    public void inject(com.torvodor.app.ui.insulinpens.InsulinPenWizardActivity activity) {
        // The network client and the activity launcher are this screen's own fields.
        activity.setNetworkClient(networkServiceProvider.get());
        activity.setActivityLauncher(startIntentProvider);
    }

    /** The agreement of the type from the country's agreements (agreementsProvider). */
    public Agreement agreementOf(AgreementType type) {
        // This searches a freshly built list from front to back and returns the first agreement of
        // the type. It is a linear scan on each call.
        for (Agreement agreement : agreementsProvider.get()) {
            if (agreement.getType() == type) {
                return agreement;
            }
        }
        // It is reached only for a type missing from agreementsProvider's list. HIPAA and
        // REAL_WORLD_EVIDENCE are both in that list, so the base screen's lookups always succeed.
        throw new IllegalArgumentException("No agreement of type " + type);
    }

    public void inject(AppLifecycleTracker tracker) {
        // The tracker gets the single analytics instance.
        tracker.analytics = analyticsProvider.get();
    }
    /** The scan result chart's dependencies */
    public void inject(com.torvodor.app.ui.stats.ScanResultChartFragment fragment) {
        fragment.analytics = analyticsProvider.get();
        fragment.sensorAccess = sensorControllerProvider.get();
        fragment.alarmState = alarmsManagerProvider.get();
        // One data manager fills two fields: it serves both the readings and the glucose settings.
        fragment.measurementDataManager = measurementDataManagerProvider.get();
        fragment.glucoseSettings = measurementDataManagerProvider.get();
        fragment.preferences = sharedPreferencesProvider.get();
    }
}
