/*
 * Sets up the whole app process when it starts. onCreate builds the dependency component and
 * cancels pending glucose alarm jobs. It creates the wake locks and moves old preferences and the
 * user token to their new storage, then sets up feature flags and configuration before calling
 * initialize. initialize gets its collaborators from the component, publishes the shared static
 * objects, starts the data layer, schedules upload and consent jobs for a signed-in user, restores
 * the agreement state, works out whether streaming is on, and starts Bluetooth and alarms. The
 * many static fields are the state that other screens, services and jobs read, and several of them
 * are aliases of one object. The process lifecycle callbacks keep isForeground current.
 */
package com.torvodor.app.core;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.database.AppDatabaseImpl;
import com.torvodor.app.jobs.ActiveSensorUploadJob;
import com.torvodor.app.jobs.ConsentResponseUploadJob;
import com.torvodor.app.jobs.DataUploadJob;
import com.torvodor.app.jobs.LicenseCheckJob;
import com.torvodor.app.jobs.SignOutUploadJob;
import com.torvodor.app.network.NetworkErrors;
import com.torvodor.app.services.GlucoseAlarmService;
import com.torvodor.app.services.SensorAlarmService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import unnamed.ActivityCallbacks;
import unnamed.ActivityContext;
import unnamed.ActivityContextHolder;
import unnamed.ActivityTracker;
import unnamed.AlarmSettings;
import unnamed.AlarmType;
import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.AppDatabase;
import unnamed.AppLifecycleTracker;
import unnamed.AppScope;
import unnamed.AppSettings;
import unnamed.AppSetup;
import unnamed.AppState;
import unnamed.BleController;
import unnamed.BleWatchDog;
import unnamed.CallbackObserver;
import unnamed.CarbUnit;
import unnamed.DispatchAdapter;
import unnamed.ConsentState;
import unnamed.ConsentTracker;
import unnamed.CoroutineLauncher;
import unnamed.DataInitializer;
import unnamed.DataRepository;
import unnamed.DeviceHeaders;
import unnamed.DismissedNotification;
import unnamed.EnumConverter;
import unnamed.ErrorLogger;
import unnamed.FeatureFlag;
import unnamed.FeatureFlags;
import unnamed.GlucoseSource;
import unnamed.GlucoseUnit;
import unnamed.HashUtils;
import unnamed.Logger2;
import unnamed.ExitState;
import unnamed.FileLogWriter;
import unnamed.MultiDexHelper;
import unnamed.MutableValue;
import unnamed.NullChecks;
import unnamed.PenDatabaseSqlLiteImpl;
import unnamed.PreferenceEditors;
import unnamed.ResetCallbackHolder;
import unnamed.ScanSound;
import unnamed.ScopeFactory;
import unnamed.SensorController;
import unnamed.SwitchingCallback;
import unnamed.Logging;
import unnamed.TokenChecks;
import unnamed.TokenProvider;
import unnamed.AppPreferences;
import unnamed.ValueMapper;
import unnamed.WorkScheduler;
import unnamed.TtsHolder;
import unnamed.TtsInitListener;
import unnamed.TtsSetting;
import unnamed.UploadManager;
import unnamed.ValueHolder;
import unnamed.WatchDogRegistry;
import unnamed.WorkSchedulers;

/**
 * This class is both the Application and an observer of the process lifecycle. onCreate registers
 * this instance with ProcessLifecycleOwner, so the annotated methods at the end get foreground and
 * background events for the whole app, not for single activities.
 */
public class App extends Application implements ActivityContext {

    public static AppComponent appComponent;
    /** appComponent under the name the jobs read it by. */
    public static AppComponent component;
    /**
     * Written only by updateStreamingState, and true only when every streaming condition checked
     * there holds.
     */
    public static boolean streamingActive;
    public static PenDatabaseSqlLiteImpl dataStore;
    public static DataRepository repository;
    /** repository and dataStore under the names the pen screens read them by (the same objects). */
    public static DataRepository penAbstractionService;
    public static PenDatabaseSqlLiteImpl penRepository;
    public static PenDatabaseSqlLiteImpl penDoseRepository;
    public AppDatabase appDatabase;
    public ActivityCallbacks activityCallbacks;
    public UploadManager uploadManager;
    public SensorController sensorHelper;
    public BleController bluetoothHelper;
    public AlarmsManager alarmSettings;
    public ConsentTracker analytics;
    public FileLogWriter loggingTree;
    public static Boolean isInitialized = false;
    /**
     * Starts true. The process lifecycle callbacks below change it: pause and stop clear it, and
     * resume sets it.
     */
    public static Boolean isForeground = true;
    public AppScope appScope;

    public AppLifecycleTracker lifecycleObserver;
    public NotificationManager notificationManager;

    /**
     * Stores the early-termination kind under found_early_termination and copies it into the two
     * static flags: 1 marks a scan, 2 marks BLE, and any other value clears both. A BLE report
     * never replaces a state that is already stored. For example, with 1 stored, a call with 2
     * logs and returns before writing, so both the stored value and the flags stay as they were.
     * The method is synchronized on the class, so two reports cannot interleave the check and the
     * write.
     */
    public static synchronized void setEarlyTermination(Context context, int throwError) {

        Logger2.debug("Setting early termination to " + throwError);

        if (throwError == 2) {
            int status = TokenProvider.getFoundEarlyTermination(context);
            if (status != 0) {
                Logger2.info("Attempt to overwrite state with BLE, skipping out");
                return;
            }
        }

        // With no editor the value is not saved, but the static flags below are still updated.
        SharedPreferences.Editor editor = PreferenceEditors.getEditor(context, false);

        if (editor != null) {
            editor.putInt("found_early_termination", throwError);
            editor.apply();
        }

        if (throwError == 1) {
            App.scanEarlyTermination = true;
            App.bleEarlyTermination = false;
        } else if (throwError == 2) {
            App.scanEarlyTermination = false;
            App.bleEarlyTermination = true;
        } else {
            App.scanEarlyTermination = false;
            App.bleEarlyTermination = false;
        }

    }

    public static Boolean pendingStart = false;
    public static Boolean isUpgrade = false;
    public static long lastErrorStamp = 0;
    /**
     * Always set together with bleEarlyTermination, so at most one of the two is true. onCreate
     * reloads both from the stored value.
     */
    public static boolean scanEarlyTermination;
    public static boolean bleEarlyTermination;
    public MutableValue<TtsSetting> ttsSettingFlow;

    public MutableValue<String> serialNumberState;

    public MutableValue<TtsSetting> ttsEnabledFlow;

    public ResetCallbackHolder<GlucoseSource> sensorStore;

    public MutableValue<Long> hipaaConsentTime;

    public MutableValue<Long> rweConsentTime;

    public ResetCallbackHolder<NetworkErrors> networkEvents;

    public TimeOsFunctions timeFunctions;

    public ResetCallbackHolder<Map<AlarmType, Integer>> alarmCountsFlow;

    public ResetCallbackHolder<Intent> intentRelay;

    /**
     * Built during field initialization, before onCreate runs. onCreate adds the Bluetooth
     * watchdog to it under the WATCHDOG_BLUETOOTH key.
     */
    public WatchDogRegistry watchDogRegistry = new WatchDogRegistry(this);
    public static boolean isReady;

    public static ActivityTracker activityTracker;
    /** The flow state under the names the agreement screens use (the same tracker). */
    public static ActivityTracker stateManager;
    public static ActivityTracker stateStore;
    /** The same tracker under the names the account screens and the account service use. */
    public static ActivityTracker appStateHolder;
    public static ActivityTracker consentManager;
    public static ActivityTracker accountState;
    public static boolean nfcScanActive;
    public static long lastSyncTime;
    public static boolean isStartupDone = false;
    /**
     * Starts empty. The token migration in onCreate sets it to null, and onCreate then refills it
     * from the current user token or sets it to the corrupted-token marker.
     */
    public static String userId = "";
    /** The user token as last read or written (TokenProvider, AppPreferences); null when none. */
    public static String userToken;
    /** Set when the secure store could not be read; the next token read then forces a new sign-in. */
    public static boolean corruptedErrorFound;

    public static SharedPreferences appPreferences;
    /** appPreferences under the name the account screens use. */
    public static SharedPreferences preferences;

    /**
     * All four partial wake locks stay null until onCreate creates them. initialize acquires
     * loggingWakeLock, so it must run after they exist.
     */
    public static PowerManager.WakeLock bleWakeLock = null;
    public static PowerManager.WakeLock scanWakeLock = null;
    public static PowerManager.WakeLock aboutWakeLock = null;
    public static PowerManager.WakeLock loggingWakeLock = null;
    public static FeatureFlags featureFlags;
    /** featureFlags under the name the registration screen uses. */
    public static FeatureFlags features;
    public static unnamed.ConfigStore configuration;
    /** configuration under the name the licence check and pen consent read it by. */
    public static unnamed.ConfigStore appConfig;
    public static unnamed.FirstStart firstStart;
    public static Boolean pendingRestart = false;

    /** The application context of context, or context itself when it has none. */
    public static Context appContext(Context context) {
        App app = fromContext(context);
        return app != null ? app : context;
    }

    /**
     * Returns null for a null context. Otherwise it casts the application context, which assumes
     * this class is the process's Application.
     */
    public static App fromContext(Context context) {
        if (context == null) {
            return null;
        }
        return (App) context.getApplicationContext();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The only test for a unit-test run is whether the Robolectric class can be loaded by
        // name. In any other setting the install failure is thrown again.
        try {
            MultiDexHelper.install(this);
        } catch (RuntimeException e) {
            // Ignore the failure when running under Robolectric
            try {
                Class.forName("org.robolectric.Robolectric");
                return;
            } catch (ClassNotFoundException ignore) {

            }
            throw e;
        }
    }

    /* this function is to initialize the class objects*/
    public final void initialize(boolean resetHighWaterMarks) {
        AppSetup.prepare(this);

        // Each collaborator comes from a provider on the static component. ttsSettingFlow and
        // ttsEnabledFlow are both taken from the same provider.
        this.appDatabase = appComponent.appDatabaseProvider.get();
        this.activityCallbacks = appComponent.activityCallbacksProvider.get();
        this.uploadManager = appComponent.uploadManagerProvider.get();
        this.ttsSettingFlow = appComponent.ttsSettingProvider.get();
        this.timeFunctions = appComponent.timeOsFunctionsProvider.get();

        // intentRelay, alarmCountsFlow, networkEvents and sensorStore hold the holder itself, not
        // a value read from it, so later get calls see its current content.
        App.this.intentRelay = appComponent.intentProvider;
        App.this.serialNumberState = appComponent.serialNumberProvider.get();
        App.this.alarmCountsFlow = appComponent.alarmCountsProvider;
        //HIPAA
        App.this.hipaaConsentTime = appComponent.hipaaConsentTimeProvider.get();
        //RWE
        App.this.rweConsentTime = appComponent.rweConsentTimeProvider.get();
        //Network Errors
        App.this.networkEvents = appComponent.networkErrorsProvider;
        App.this.ttsEnabledFlow = appComponent.ttsSettingProvider.get();
        App.this.sensorHelper = appComponent.sensorControllerProvider.get();
        App.this.bluetoothHelper = appComponent.bleControllerProvider.get();
        App.this.alarmSettings = appComponent.alarmsManagerProvider.get();
        ValueHolder valueHolder = appComponent.valueHolderProvider.get();
        App.this.analytics = appComponent.analyticsProvider.get();
        App.this.sensorStore = appComponent.glucoseSourceProvider;

        // The tracker is created here and filled by the component. attach(this) is called on it
        // further down.
        lifecycleObserver = new AppLifecycleTracker();
        appComponent.inject(lifecycleObserver);

        this.notificationManager = appComponent.notificationManagerProvider.get();
        loggingTree = appComponent.loggingTreeProvider.get();

        SharedPreferences loggingPreferences = PreferenceEditors.getPreferences(App.this, false);
        // File logging runs only when logging_enabled is true. A missing preference store or a
        // missing key both count as off.
        if (loggingPreferences != null ? loggingPreferences.getBoolean("logging_enabled", false) : false) {
            FileLogWriter loggingTree = App.this.loggingTree;
            TimeUnit timeUnit = TimeUnit.SECONDS;
            Scheduler scheduler = WorkSchedulers.BACKGROUND;
            Objects.requireNonNull(timeUnit, "unit is null");
            Objects.requireNonNull(scheduler, "scheduler is null");
            // Math.max keeps the delay and period from going negative. With 5 for both, the first
            // tick comes after five seconds and then every five seconds after that, on the
            // background scheduler.
            Observable<Long> wrappedStream = Observable.interval(Math.max(0L, 5L), Math.max(0L, 5L), timeUnit, scheduler).observeOn(scheduler);

            // Each tick goes to a SwitchingCallback built with 10 and the logging tree, and errors
            // go to the ErrorLogger. The observer is stored on the tree as its subscription, which
            // keeps a handle on the running interval.
            SwitchingCallback switchingCallback = new SwitchingCallback(10, loggingTree);
            ErrorLogger errorLogger = new ErrorLogger(1);
            CallbackObserver observer = new CallbackObserver<>(switchingCallback, errorLogger);

            wrappedStream.subscribe(observer);
            loggingTree.subscription = observer;

            // onCreate creates loggingWakeLock before it calls initialize. Calling initialize any
            // earlier would find the lock null here.
            App.loggingWakeLock.acquire();

            // Plant the logging tree into the logger
            FileLogWriter tree = App.this.loggingTree;
            if (tree == null) {
                throw new NullPointerException("tree == null");
            }
            if (tree == Logger2.treeOfSouls) {
                throw new IllegalArgumentException("Cannot plant Timber into itself.");
            }
            ArrayList trees = Logger2.trees;
            synchronized (trees) {
                trees.add(tree);
                Logger2.forestAsArray = (Logger2.Tree[]) trees.toArray(new Logger2.Tree[trees.size()]);
            }

        }

        // One tracker, holding a weak reference to this App, is published under all six static
        // names, so a change made through any name shows through the others. Its state starts as
        // UNKNOWN.
        App.activityTracker = new ActivityTracker(new WeakReference<>(App.this), App.this.analytics);
        App.stateManager = App.activityTracker;
        App.stateStore = App.activityTracker;
        App.appStateHolder = App.activityTracker;
        App.consentManager = App.activityTracker;
        App.accountState = App.activityTracker;
        App.activityTracker.setAppState(AppState.UNKNOWN);

        App.this.registerActivityLifecycleCallbacks(activityCallbacks);

        // dataStore, penRepository and penDoseRepository are one instance, and repository and
        // penAbstractionService both wrap it. The cast requires the component's database to be an
        // AppDatabaseImpl.
        dataStore = new PenDatabaseSqlLiteImpl((AppDatabaseImpl) appDatabase, App.this.analytics);
        App.repository = new DataRepository(dataStore);
        App.penAbstractionService = App.repository;
        App.penRepository = dataStore;
        App.penDoseRepository = dataStore;

        AppScope appScope = App.this.appScope;

        NullChecks.checkParameter(appScope, "scope");
        // Data initialization is launched on the app scope and runs on its own. The code after
        // this line does not wait for it.
        CoroutineLauncher.launch(appScope, null, new DataInitializer(dataStore, null), 3);

        // Skipped in offline mode even when the caller asks for it.
        if (resetHighWaterMarks && (!App.activityTracker.isOfflineMode())) {
            Logger2.info("NewYu realtime reset high water marks");
            App.this.uploadManager.resetHighWaterMarks();
        }

        App.this.lifecycleObserver.attach(App.this);
        // The license check job is scheduled on every start, whether or not a user is signed in.
        LicenseCheckJob.Companion.schedule(App.this);
        String currentUserToken = TokenProvider.getCurrentUserToken(App.this);
        // This block runs only when there is a token, the tracker is unlocked and the app is
        // online. Otherwise it only writes a log line.
        if ((TokenChecks.hasValue(currentUserToken) && !App.activityTracker.isLocked() && !App.activityTracker.isOfflineMode())) {
            Logger2.info("Time to see if we should request consent status of HIPPA and RWE");
            SharedPreferences pref = PreferenceEditors.getPreferences(App.this, false);
            String lastVersion = null;
            if (pref != null) {
                lastVersion = pref.getString("KEY_LAST_VERSION_THAT_COMPLETED_UPLOAD", null);
            }

            //upgrading to a new version? then you might need to query for consent status
            if (lastVersion != null && !"2.10.1.10406".equals(lastVersion)) {
                Logger2.info(HashUtils.concat("Consent, Upgrade requires check of consent status ", lastVersion, " != ", "2.10.1.10406"));
                SharedPreferences.Editor editor = PreferenceEditors.getEditor(App.this, false);
                if (editor != null) {
                    editor.putBoolean("query_for_consent_status", true);
                    editor.apply();
                }
            } else if (lastVersion == null) {
                Logger2.info("Fresh install so allow sign-in logic to check consent status");
            } else {
                Logger2.info("Same version, allow sign-in logic to check consent status");
            }

            // Written in every branch, so the next start of the same build takes the same-version
            // path.
            SharedPreferences.Editor editor = PreferenceEditors.getEditor(App.this, false);
            if (editor != null) {
                editor.putString("KEY_LAST_VERSION_THAT_COMPLETED_UPLOAD", "2.10.1.10406");
                editor.apply();
            }
            DataUploadJob.Companion.schedule(App.this);
            ActiveSensorUploadJob.Companion.schedule(App.this);

            SharedPreferences signOutPreferences = PreferenceEditors.getPreferences(App.this, false);
            // A pending sign-out report flag schedules the sign-out upload. A missing preference
            // store counts as no report.
            boolean hasSignedOut = signOutPreferences != null ? signOutPreferences.getBoolean("report_signout", false) : false;
            if (hasSignedOut) {
                SignOutUploadJob.Companion.scheduleUpload(App.this, false);
            }

            ConsentResponseUploadJob.ConsentType hipaaType = ConsentResponseUploadJob.ConsentType.HIPAA;
            ConsentResponseUploadJob.Companion consentScheduler = ConsentResponseUploadJob.Companion;
            // On every signed-in start, consent uploads for HIPAA, RWE and PEN are scheduled with
            // the same arguments.
            consentScheduler.scheduleUpload(App.this, hipaaType, false, true);
            consentScheduler.scheduleUpload(App.this, ConsentResponseUploadJob.ConsentType.RWE, false, true);
            consentScheduler.scheduleUpload(App.this, ConsentResponseUploadJob.ConsentType.PEN, false, true);

        } else {
            Logger2.info("Not logged in, skip consent update logic");
        }

        FeatureFlag enableAlarms = FeatureFlag.EnableAlarms;

        SharedPreferences pref = PreferenceEditors.getPreferences(App.this, false);
        // Falls back to 0 when the store or the key is missing.
        int exitState = 0;
        if (pref != null) {
            exitState = pref.getInt("agreement_exit_state", 0);
        }

        // Looks for the ExitState whose ordinal equals the stored number. All of the remaining
        // startup work runs inside the matching iteration and returns from there. A stored number
        // that matches no ordinal leaves the loop and throws NoSuchElementException, so startup
        // fails rather than picking a state.
        for (ExitState value : ExitState.values()) {
            if (value.ordinal() == exitState) {
                App activity = App.this;

                App.activityTracker.setAgreementState(value);

                SharedPreferences appPreferences = PreferenceEditors.getPreferences(App.this, false);
                String lastInstalled = null;
                if (appPreferences != null) {
                    // The empty default means no version is recorded. The test below treats empty
                    // as a fresh install and any other value that differs from the hard-coded one
                    // as an upgrade; the same string as the hard-coded one gives false.
                    lastInstalled = appPreferences.getString("last_installed_version", "");
                }

                boolean upgrade = (!lastInstalled.equals("2.10.1") && !lastInstalled.isEmpty());

                // Sent before the upgrade handling, so the text_to_speech property is refreshed on
                // every start.
                activity.updateTextToSpeechProperty();

                if (upgrade) {
                    Logger2.debug(HashUtils.concat("This is an upgrade from [", lastInstalled, "] to ", "2.10.1"));
                    App.isUpgrade = true;
                }

                // Runs on an upgrade with a signed-in user. If the old build did not record alarms
                // as enabled, or there is no preference store, and the alarm feature is on, alarms
                // are enabled and the pending flag is cleared. If the feature is off, alarms are
                // disabled. Otherwise the setting is left alone. Notification channels are then
                // reconciled.
                if (upgrade && TokenChecks.hasValue(TokenProvider.getCurrentUserToken(App.this))) {

                    SharedPreferences alarmPreferences = PreferenceEditors.getPreferences(App.this, false);
                    if ((alarmPreferences != null ? !alarmPreferences.getBoolean("did_last_version_had_alarms_enabled", false) : true) && featureFlags.isEnabled(enableAlarms)) {
                        // Enable, once as a group.
                        AppSettings.setAlarmsPending(App.this, false);
                        AppSettings.setAlarmsEnabled(App.this, true);
                    } else if (!featureFlags.isEnabled(enableAlarms)) {
                        AppSettings.setAlarmsEnabled(App.this, false);
                    }

                    AppPreferences.Companion.reconcileNotificationChannels(App.this, App.this.notificationManager);
                }

                Logger2.info("Consent Agreement state at startup = %s", value.toString());


                // The consent recheck applies only when no agreement step is pending, a token
                // exists and the tracker is unlocked. In every other case the agreement state is
                // reset and alarms are set to match the feature flag.
                if (value == ExitState.NONE && TokenChecks.hasValue(TokenProvider.getCurrentUserToken(App.this)) && !App.activityTracker.isLocked()) {

                    //Consent
                    if (upgrade) {
                        ExitState lastState = ExitState.LOGIN;
                        ConsentState finalState = ConsentState.ACCEPTED;

                        Logger2.info("Consent, this is an upgrade");

                        // Consent screens are considered only when canShowConsent allows them for
                        // the current glucose source. For each enabled consent type whose stored
                        // value does not map to ACCEPTED, the agreement state goes back to LOGIN.
                        // With neither type enabled, the agreement state is reset.
                        if (com.torvodor.app.ui.common.BaseActivity.canShowConsent(App.this.sensorStore.get())) {

                            boolean isHipaaEnabled = featureFlags.isEnabled(FeatureFlag.HipaaAuth);
                            boolean isRWEOptionConfigEnabled = featureFlags.isEnabled(FeatureFlag.RWEOptionalConfig);

                            if (isHipaaEnabled) {
                                long hipaaValue = App.this.hipaaConsentTime.get();
                                ConsentState hipaaState = ConsentState.Lookup.fromValue(hipaaValue);
                                if (hipaaState != finalState) {
                                    Logger2.info("Consent, HIPAA need to be displayed %s", hipaaState.toString());
                                    App.activityTracker.setAgreementState(lastState);
                                }
                            }

                            if (isRWEOptionConfigEnabled) {
                                long rweValue = App.this.rweConsentTime.get();
                                ConsentState rweState = ConsentState.Lookup.fromValue(rweValue);
                                if (rweState != finalState) {
                                    Logger2.info("Consent, RWE need to be displayed: %s", rweState.toString());
                                    App.activityTracker.setAgreementState(lastState);
                                }
                            }

                            if (!(isHipaaEnabled || isRWEOptionConfigEnabled)) {
                                AppSettings.resetAgreementState(App.this);
                            }
                        } else {
                            Logger2.info("Consent, active sensor so can't display HIPAA or RWE");
                        }
                    }
                } else {
                    AppSettings.resetAgreementState(App.this);
                    AppSettings.setAlarmsEnabled(App.this, featureFlags.isEnabled(enableAlarms));
                }

                boolean isConnectedSensor = false;
                // sensorStore.get() must return a source here. With no current sensor the
                // connected flag stays false, so streaming ends up off.
                Sensor<DateTime> sensor = App.this.sensorStore.get().getCurrentSensor();
                if (sensor != null) {

                    // On an upgrade, the current sensor's serial is saved under
                    // upgrade_sensor_serial. checkParameter rejects a null serial.
                    if (App.isUpgrade) {
                        String serialNumber = sensor.getSerialNumber();
                        NullChecks.checkParameter(serialNumber, "value");

                        SharedPreferences.Editor editor = PreferenceEditors.getEditor(App.this.getApplicationContext(), false);
                        if (editor != null) {
                            editor.putString("upgrade_sensor_serial", serialNumber);
                            editor.apply();
                        }

                    }

                    isConnectedSensor = DeviceHeaders.isStreamingCapable(sensor.getSerialNumber());
                }

                boolean isStreamingEnabled = featureFlags.isEnabled(FeatureFlag.Streaming);
                boolean lateJoin = App.this.alarmSettings.isLateJoin();

                // Streaming is decided from the stored app_sensor_streaming flag plus these three
                // values; see updateStreamingState.
                App.updateStreamingState(App.this.getApplicationContext(), isConnectedSensor, isStreamingEnabled, lateJoin);

                App.this.analytics.setUserProperty("signal_state", "null");

                App.this.analytics.setUserProperty("streaming_enabled", String.valueOf(isStreamingEnabled));

                // late_join is reported only for a current sensor that can stream. Otherwise the
                // string "null" is sent, as for signal_state.
                if (sensor != null && isConnectedSensor) {
                    App.this.analytics.setUserProperty("late_join", String.valueOf(lateJoin));
                } else {
                    App.this.analytics.setUserProperty("late_join", "null");
                }

                BleController bleadapter = App.this.bluetoothHelper;
                // A missing manager or adapter is logged and stops the Bluetooth setup, but
                // start() below is still called.
                BluetoothManager mBluetoothManager = (BluetoothManager) bleadapter.context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    Logger2.warn("Unable to initialize BluetoothManager.");
                } else {
                    bleadapter.bluetoothAdapter = mBluetoothManager.getAdapter();
                    if (bleadapter.bluetoothAdapter == null) {
                        Logger2.warn("Unable to obtain a BluetoothAdapter.");
                    } else {
                        if (bleadapter.glucoseSource != null && bleadapter.glucoseSource.getCurrentSensor() != null) {
                            Logger2.info("ADCFSLLINK-11400 [BLEM] querying SAS for getCurrentlySelectedSensor");
                            byte[] currentSensorAddress = bleadapter.glucoseSource.getCurrentSensor().getBleAddress();
                            Logger2.info("currentSensorAddress is %s", currentSensorAddress);
                            // Needs at least six bytes. The address is built from the first six in
                            // reverse order, so bytes 11 22 33 44 55 66 become
                            // "66:55:44:33:22:11". The remote device is looked up only if Android
                            // accepts that string as a valid address.
                            if (currentSensorAddress != null && currentSensorAddress.length > 5) {
                                Logger2.info("ADCFSLLINK-11400 bleAddressBytes is %s", currentSensorAddress);

                                if (currentSensorAddress.length == 0) {
                                    currentSensorAddress = null;
                                }
                                if (currentSensorAddress != null) {
                                    String formattedBleAddress = String.format(
                                            "%02X:%02X:%02X:%02X:%02X:%02X",
                                            currentSensorAddress[5],
                                            currentSensorAddress[4],
                                            currentSensorAddress[3],
                                            currentSensorAddress[2],
                                            currentSensorAddress[1],
                                            currentSensorAddress[0]
                                    );

                                    if (BluetoothAdapter.checkBluetoothAddress(formattedBleAddress)) {
                                        bleadapter.remoteDevice = bleadapter.bluetoothAdapter.getRemoteDevice(formattedBleAddress);
                                    }
                                }
                            }
                        }

                        BluetoothAdapter bluetoothAdapter = bleadapter.bluetoothAdapter;
                        boolean isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
                        Logger2.info("Startup bluetooth state on = %s", isBluetoothEnabled);
                        // The state receiver listens for the adapter being switched on or off, and
                        // is registered only when an adapter exists. A pending reconnect task is
                        // scheduled with zero delay.
                        bleadapter.context.registerReceiver(bleadapter.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                        if (bleadapter.reconnectTask != null) {
                            bleadapter.schedule(0L);
                        }
                    }
                }
                App.this.bluetoothHelper.start();

                // The Bluetooth state read after start() is copied into the shared alarm settings
                // before the alarm store is updated with the current settings.
                AlarmsManager alarms = App.this.bluetoothHelper.alarms;
                BluetoothAdapter adapter = App.this.bluetoothHelper.bluetoothAdapter;
                boolean bluetoothOn = adapter != null && adapter.isEnabled();

                AlarmSettings settings = AlarmsManager.settings;
                settings.bluetoothEnabled = bluetoothOn;

                // Update alarm manager with settings
                alarms.alarmStore.update(AlarmsManager.currentSettings(), null);
                return;
            }
        }
        // Reached only when no ExitState ordinal matches the stored agreement_exit_state.
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    /**
     * Sets the text_to_speech user property to "true" only for ON and "false" for every other
     * value. It needs ttsSettingFlow and analytics, so it works only after initialize has assigned
     * them.
     */
    public final void updateTextToSpeechProperty() {
        if (this.ttsSettingFlow.get().equals(TtsSetting.ON)) {
            this.analytics.setUserProperty("text_to_speech", "true");
        } else {
            this.analytics.setUserProperty("text_to_speech", "false");
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Registers this instance so the lifecycle-annotated methods below are called for the
        // whole process.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);


        // component is an alias of appComponent. Everything later in onCreate and initialize reads
        // from it, so it has to be built first.
        AppComponent.Builder builder = new AppComponent.Builder();
        builder.contextHolder = new ActivityContextHolder(this);
        appComponent = builder.build();
        component = appComponent;

        // Global Scope
        this.appScope = new AppScope("App.java");
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Cancel pending GlucoseAlarmService jobs
        JobScheduler alarmDaemon = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobList = alarmDaemon.getAllPendingJobs();
        Logger2.info(Logging.message("We have ").append(jobList.size()).append(" pending at startup").toString());
        int numCanceled = 0;
        for (JobInfo job : jobList) {
            String jobService = job.getService().getClassName();
            if (jobService.equals(GlucoseAlarmService.class.getName())) {
                alarmDaemon.cancel(job.getId());
                numCanceled++;
            }
        }
        if (numCanceled > 0) {
            jobList = alarmDaemon.getAllPendingJobs();
            Logger2.info(Logging.message("Canceled ").append(numCanceled).append(" jobs, ").append(jobList.size()).append(" remaining").toString());

            ConsentTracker analytics = appComponent.analyticsProvider.get();
            if (analytics != null) {
                AnalyticsEvent event = analytics.createEvent("sas_error");
                if (event != null) {
                    event.putParam("exception_type", "CancelJobs: " + numCanceled);

                    event.send();
                }
            }
        }


        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Register bluetooth watchdog
        BleWatchDog bleWatchDog = new BleWatchDog(this);
        WatchDogRegistry registry = this.watchDogRegistry;

        Logger2.info("[WatchDog] Registering... " + bleWatchDog);
        // Registration failures are swallowed, so startup goes on without the Bluetooth watchdog.
        try {
            registry.watchDogs.put("WATCHDOG_BLUETOOTH", bleWatchDog);
        } catch (Exception ignored) {
        }

        // Reset the early termination flags
        App.scanEarlyTermination = false;
        App.bleEarlyTermination = false;

        // does scan throw an early termination
        if (TokenProvider.getFoundEarlyTermination(App.this) == 1) {
            Logger2.info("Scan found early termination");
            App.scanEarlyTermination = true;
        } else if (TokenProvider.getFoundEarlyTermination(App.this) == 2) {
            Logger2.info("ble found early termination");
            App.bleEarlyTermination = true;
        }

        App.bleWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorvoDor::BleWakeLockTag");
        App.scanWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorvoDor::ScanWakeLockTag");
        App.aboutWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorvoDor::AboutWakeLockTag");
        App.loggingWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorvoDor::LoggingWakeLockTag");

        // needs241Reset is true only when no upload version has been recorded yet and a token is
        // found with the true flag. It is passed to initialize as resetHighWaterMarks.
        SharedPreferences pref = PreferenceEditors.getPreferences(App.this, false);
        String lastVersion = null;
        if (pref != null) {
            lastVersion = pref.getString("KEY_LAST_VERSION_THAT_COMPLETED_UPLOAD", null);
        }

        boolean needs241Reset = false;
        if (lastVersion != null) {
            Logger2.debug("NewYu NO, Last successful upload version %s", lastVersion);
        } else {
            Logger2.debug("NewYu Machine might have had 2.4.1 installed");
            String tokenValue = TokenProvider.getUserTokenOrDefault(App.this, true, 4);
            if (tokenValue != null) {
                Logger2.info("NewYu Yes, We are installing on a machine that once had 2.4.1 installed %s", "<redacted>");
                needs241Reset = true;
            } else {
                Logger2.debug("NewYu NO,  secure user token not found");
            }
        }

        // The package-named preferences are published under two static names and are used for the
        // one-time migrations below.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        App.appPreferences = prefs;
        App.preferences = prefs;
        SharedPreferences.Editor editor = prefs.edit();

        // Each old int preference uses Integer.MAX_VALUE to mean absent. A present value is
        // converted to its enum, stored by name under the _V2 key, and the int key is removed. If
        // the value was stored with another type, getInt throws ClassCastException and the old key
        // is simply removed.
        try {
            Integer dismissalReason = prefs.getInt("pref_last_dismissed_notification", Integer.MAX_VALUE);
            if (dismissalReason != Integer.MAX_VALUE) {
                DismissedNotification converted = EnumConverter.converter.convert(dismissalReason, DismissedNotification.values());
                editor.putString("pref_last_dismissed_notification_v2", converted.name());
                editor.remove("pref_last_dismissed_notification");
            }
        } catch (ClassCastException e) {
            editor.remove("pref_last_dismissed_notification");
        }

        try {
            int glucoseUnit = prefs.getInt("KEY_GLUCOSE_UNITS", Integer.MAX_VALUE);
            if (glucoseUnit != Integer.MAX_VALUE) {
                GlucoseUnit converted = EnumConverter.converter.convert(glucoseUnit, GlucoseUnit.values());
                editor.putString("KEY_GLUCOSE_UNITS_V2", converted.name());
                editor.remove("KEY_GLUCOSE_UNITS");
            }
        } catch (ClassCastException e) {
            editor.remove("KEY_GLUCOSE_UNITS");
        }

        try {
            int carbUnit = prefs.getInt("KEY_CARB_UNITS", Integer.MAX_VALUE);
            if (carbUnit != Integer.MAX_VALUE) {
                CarbUnit converted = EnumConverter.converter.convert(carbUnit, CarbUnit.values());
                editor.putString("KEY_CARB_UNITS_V2", converted.name());
                editor.remove("KEY_CARB_UNITS");
            }
        } catch (ClassCastException e) {
            editor.remove("KEY_CARB_UNITS");
        }

        try {
            int scanSound = prefs.getInt("KEY_SCAN_SOUND", Integer.MAX_VALUE);
            if (scanSound != Integer.MAX_VALUE) {
                ScanSound converted = EnumConverter.converter.convert(scanSound, ScanSound.values());
                editor.putString("KEY_SCAN_SOUND_V2", converted.name());
                editor.remove("KEY_SCAN_SOUND");
            }
        } catch (ClassCastException e) {
            editor.remove("KEY_SCAN_SOUND");
        }

        try {
            int ttsSetting = prefs.getInt("KEY_TEXT_TO_SPEECH", Integer.MAX_VALUE);
            if (ttsSetting != Integer.MAX_VALUE) {
                TtsSetting converted = EnumConverter.converter.convert(ttsSetting, TtsSetting.values());
                editor.putString("KEY_TEXT_TO_SPEECH_V2", converted.name());
                editor.remove("KEY_TEXT_TO_SPEECH");
            }
        } catch (ClassCastException e) {
            editor.remove("KEY_TEXT_TO_SPEECH");
        }

        // One apply commits all five migrations together.
        editor.apply();

        // Migrate token to secure storage
        String legacyUserToken = TokenProvider.getUserTokenOrDefault(App.this, false, 4);
        String oldToken = TokenProvider.getUserTokenOrDefault(this, false, 4);
        String newToken = TokenProvider.getUserToken(App.this, true);

        if (oldToken != null) {
            if (newToken == null) {
                AppPreferences.Companion.setUserToken(App.this, oldToken);
            }

            App.userId = null;
            AppSettings.saveUserId(App.this, null);

            SharedPreferences.Editor editor1 = PreferenceEditors.getEditor(this, false);
            if (editor1 != null) {
                SharedPreferences.Editor removed = editor1.remove("KEY_USER_TOKEN");
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        String oldToken2 = TokenProvider.getUserTokenOrDefault(App.this, false, 4);
        String newToken2 = TokenProvider.getUserTokenOrDefault(App.this, true, 4);

        Logger2.debug(HashUtils.concat("Verifying Migration of User Token: Old Token: ", oldToken2 == null ? null : "<redacted>", "; New Token: ", newToken2 == null ? null : "<redacted>"));

        // Success means the old store is empty and the new one holds a token. With no token in
        // either store this is also false, and the warning is logged.
        boolean successfulMigration = (oldToken2 == null && newToken2 != null);
        if (!successfulMigration) {
            Logger2.warn("Unable to move user token to secure location, forcing login");
        }

        String tokenCheck = TokenProvider.getUserTokenOrDefault(App.this, true, 4);

        Logger2.debug("\nOld Token: %s\nSuccess Migration? %s\nSuccess Verification? %s \nNew Token: %s", legacyUserToken == null ? null : "<redacted>", true, successfulMigration, tokenCheck == null ? null : "<redacted>");

        // Initialize feature flags
        Context context = getApplicationContext();
        // Feature flags and configuration must exist before initialize, which reads featureFlags
        // for alarms, consent and streaming.
        App.featureFlags = new FeatureFlags(context);
        App.features = App.featureFlags;
        App.configuration = new unnamed.ConfigStore(context);
        App.appConfig = App.configuration;
        App.firstStart = new unnamed.FirstStart(context);

        // Everything after this call relies on fields that initialize assigns, such as analytics
        // and sensorStore.
        initialize(needs241Reset);

        // Set Default User Analytics Properties
        SharedPreferences appPreferencesInstance = appPreferences;
        Logger2.info("Checking if we should initialize default user properties...");

        String lastInitializedVersion = appPreferencesInstance.getString("_analytics_last_initialized_version_key_", null);
        // Default analytics properties are written once per version. The hard-coded version is
        // saved after writing them, so later starts of the same build skip this block.
        boolean isInitialized = lastInitializedVersion != null && lastInitializedVersion.equals("2.10.1.10406");

        if (isInitialized) {
            Logger2.info("Default user properties set... Skipping...");
        } else {
            Logger2.info("Default user properties not set... Initializing...");

            AlarmSettings sensorSettings = AlarmsManager.settings;

            String undefinedState = "off";
            // Each alarm property is "on" when its setting is enabled and "off" otherwise.
            this.analytics.setUserProperty("low_glucose_alarm", sensorSettings.lowGlucoseEnabled ? "on" : undefinedState);
            this.analytics.setUserProperty("high_glucose_alarm", sensorSettings.highGlucoseEnabled ? "on" : undefinedState);
            this.analytics.setUserProperty("signal_loss_alarm", !sensorSettings.signalLossEnabled ? undefinedState : "on");
            this.analytics.setUserProperty("active_sensor_type", "sensor_not_started");

            SharedPreferences.Editor spInstanceEditor = appPreferencesInstance.edit();
            spInstanceEditor.putString("_analytics_last_initialized_version_key_", "2.10.1.10406");
            spInstanceEditor.apply();
        }

        String userTokenCorrupted = null;
        SharedPreferences preferences = PreferenceEditors.getPreferences(App.this, false);
        if (preferences != null) {
            userTokenCorrupted = preferences.getString("KEY_USER_TOKEN_CORRUPTED", null);
        }

        // When the corrupted-token marker is stored and canShowConsent is false, userId becomes
        // the marker string, report_newyu_auth is set, and the current time is saved under
        // last_newyu_error_stamp.
        if (userTokenCorrupted != null && userTokenCorrupted.equals("KEY_USER_TOKEN_CORRUPTED") && !com.torvodor.app.ui.common.BaseActivity.canShowConsent(App.this.sensorStore.get())) {
            App.userId = "KEY_USER_TOKEN_CORRUPTED";
            App.appPreferences.edit().putBoolean("report_newyu_auth", true).apply();
            long currentTimeMillis = System.currentTimeMillis();
            App.appPreferences.edit().putLong("last_newyu_error_stamp", currentTimeMillis).apply();
        }

        // userId is null only when the token migration above ran and the corrupted-token branch
        // did not. It is then refilled from the current token.
        if (App.userId == null) {
            App.userId = TokenProvider.getCurrentUserToken(App.this);
        }

        // Both consent records start with NOT_SET as their default.
        AppSettings.initHipaaConsent(App.this.getApplicationContext(), ConsentState.NOT_SET, this.analytics);
        AppSettings.initRweConsent(App.this.getApplicationContext(), ConsentState.NOT_SET, this.analytics);

        SharedPreferences preferences2 = PreferenceEditors.getPreferences(App.this, false);
        boolean queryConsentStatus = preferences2 != null && preferences2.getBoolean("query_for_consent_status", false);
        if (queryConsentStatus) {
            Logger2.info("HIPAA, need to query NewYu for HIPAA status, BaseActivity will do the query");
        }

        // Either way, SensorAlarmService gets one queued intent at startup. The SENSOR_TERMINATED
        // action is added only when the terminated notification must be shown again.
        if (TokenProvider.needsSensorTerminatedNotificationOnHome(App.this)) {
            Logger2.info("We need to redisplay the sensor terminated notification");
            int jobId = SensorAlarmService.jobId;
            Intent intent = new Intent(App.this, SensorAlarmService.class).setAction("com.freestylelibre.app.es.action.SENSOR_TERMINATED");
            SensorAlarmService.enqueue(App.this, intent);
        } else {
            int jobId = SensorAlarmService.jobId;
            Intent rootIntent = new Intent(App.this, SensorAlarmService.class);
            SensorAlarmService.enqueue(App.this, rootIntent);
        }

        MutableValue<TtsSetting> ttsEnabled = this.ttsEnabledFlow;

        NullChecks.checkParameter(ttsEnabled, "ttsEnabled");
        // TtsHolder's context, resources and setting are set before the TextToSpeech engine is
        // created with a TtsInitListener. The context was just set to this, so the else branch is
        // not taken here.
        TtsHolder.context = this;
        Resources resources = this.getResources();
        NullChecks.checkExpression(resources, "context.resources");
        TtsHolder.resources = resources;
        TtsHolder.ttsEnabled = ttsEnabled;

        Context ttsContext = TtsHolder.context;
        if (ttsContext != null) {
            TextToSpeech textToSpeech = new TextToSpeech(ttsContext, new TtsInitListener());
            TtsHolder.tts = textToSpeech;
        } else {
            NullChecks.throwUninitialized("context");
            throw null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Logger2.info("[NFC] Opening NFC scan channel");
        App.nfcScanActive = false;
        Logger2.info("App is in the background via on pause set the var");

        App.isForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Logger2.info("App is in foreground. Set the var");
        App.isForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Logger2.info("App resumed");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Logger2.info("App is in background via on stop. Set the var");
        App.isForeground = false;
    }

    /**
     * Streaming stays on only when the stored app_sensor_streaming flag is true, the sensor is
     * connected, the feature is enabled and it is not a late join. For example, stored true,
     * connected and enabled but with lateJoin true gives false. It is synchronized on the class,
     * the same lock setEarlyTermination uses.
     */
    public static synchronized void updateStreamingState(Context context, boolean sensorConnected, boolean streamingFeatureEnabled, boolean lateJoin) {
        boolean streaming = false;
        SharedPreferences pref = PreferenceEditors.getPreferences(context, false);
        if (pref != null) {
            streaming = pref.getBoolean("app_sensor_streaming", false);
        }

        Logger2.debug("Update streaming state, started %s, sensor %s, app %s, late join %s", streaming, sensorConnected, streamingFeatureEnabled, lateJoin);
        if (!sensorConnected || !streaming || !streamingFeatureEnabled || lateJoin) {
            streaming = false;
        }
        App.streamingActive = streaming;
        Logger2.info("In streaming mode = %s", streaming);
    }
}
