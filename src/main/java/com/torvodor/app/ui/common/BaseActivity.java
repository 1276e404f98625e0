/*
 * Shares lifecycle, NFC and consent handling among the activities that extend BaseActivity. Each
 * onResumeFragments checks NFC support, turns on NFC reader mode and requires network time; when
 * the app returns after more than five seconds with one activity started, it also fetches consent
 * documents and re-offers HIPAA or RWE agreements that are recorded as declined or empty. NFC tags
 * reach routeNfcTag from onNewIntent, which sends sensor tags to a ScanSensorFragment; from reader
 * mode, insulin-pen tags go to processPenScan2, and pen results are shown by showPenScanResults.
 * Static fields tie the callbacks together: onStart and onStop keep the started-activity count,
 * onPause and pen scans stamp lastPauseTime, and onResume replays pending pen results. onDestroy
 * cancels the coroutine scopes, jobs, Rx subscriptions, dialogs and reader mode that the other
 * methods create.
 */
package com.torvodor.app.ui.common;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.freestylelibre.app.es.R;
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults;
import com.torvodor.app.core.App;
import com.torvodor.app.network.NetworkService;
import com.torvodor.app.ui.HomeActivity;
import com.torvodor.app.ui.settings.AgreementView;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

import org.joda.time.Duration;

import unnamed.ActivityClickListener;
import unnamed.ActivityConfirmListener;
import unnamed.ActivityRunnable;
import unnamed.Agreement;
import unnamed.AgreementCollector;
import unnamed.AgreementRepository;
import unnamed.AlertDialogs;
import unnamed.ConsentEvent;
import unnamed.AppComponent;
import unnamed.AppPreferences;
import unnamed.BaseDialogListener;
import unnamed.BleController;
import unnamed.BottomSheetManager;
import unnamed.AgreementType;
import unnamed.ConsentDocument;
import unnamed.ConsentDocumentsHandler;
import unnamed.ConsentErrorHandler;
import unnamed.ConsentQueryAction;
import unnamed.ConsentState;
import unnamed.ConsentStatusHandler;
import unnamed.ConsentTracker;
import unnamed.ContentViewWrapper;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineScopes;
import unnamed.DialogHelper;
import unnamed.DialogUtils;
import unnamed.DismissClickListener;
import unnamed.ErrorCallback;
import unnamed.ErrorDocumentsHandler;
import unnamed.Feature;
import unnamed.GlucoseUnit;
import unnamed.IPBottomSheetDialogFragment;
import unnamed.Logger2;
import unnamed.MutableValue;
import unnamed.NavigationClickListener;
import unnamed.NetworkTimeClickListener;
import unnamed.NfcReaderCallback;
import unnamed.NoOpNavigationListener;
import unnamed.PenAbstractionService;
import unnamed.PenResultsSheetCoroutine;
import unnamed.PenScanCallback;
import unnamed.PenScanCoroutine;
import unnamed.PenScanFailureCallback;
import unnamed.PenScanManager;
import unnamed.PenScanState;
import unnamed.PreferenceEditors;
import unnamed.ResetCallbackHolder;
import unnamed.ResultCallbackPair;
import unnamed.RxUtils;
import unnamed.ScanSensorFragment;
import unnamed.SensorController;
import unnamed.SessionUtils;
import unnamed.TokenProvider;

/**
 * Subclasses must implement applyTheme, which onCreate calls after injection. They can opt into
 * the NFC availability checks with the NfcRequired annotation.
 */
public abstract class BaseActivity extends AppCompatActivity {
    static {
        Duration.standardSeconds(5L);
    }

    /**
     * Simple class name of the activity whose fragments were resumed most recently; it is
     * overwritten on every onResumeFragments.
     */
    public static String currentScreenName = "";
    /**
     * Shared by all instances: onStart adds one and onStop subtracts one. When one activity opens
     * another, the new one starts before the old one stops, so the count is 2 at that moment and
     * the agreement checks in onResumeFragments are skipped.
     */
    public static long startedActivityCount = 0L;
    /**
     * Epoch milliseconds of the last onPause outside AgreementView, or of the last pen scan.
     * onResumeFragments measures the time away from this value.
     */
    public static long lastPauseTime = 0L;
    /**
     * Set when a pen scan should run later; it is not read anywhere in this class.
     */
    public static boolean pendingPenScan = false;
    /**
     * When true, onResume shows the pen results held by TokenProvider. It also stops
     * showPenScanResults from opening its progress dialog.
     */
    public static boolean pendingPenSync = false;
    /**
     * Pen results waiting to be shown. onResume shows them when no scan or dose sync is in
     * progress, and onDestroy clears them.
     */
    public static PenScanResults pendingPenScanResults = null;
    /**
     * 5,000 ms. The time away must exceed this before agreements are checked again.
     */
    public static final long debounceMillis = TimeUnit.SECONDS.toMillis(5);
    /**
     * 86,400,000 ms (one day). This is the minimum gap between two queries to the labeling
     * service.
     */
    public static final long agreementCheckIntervalMillis = TimeUnit.DAYS.toMillis(1);
    /**
     * Map key under which a declined or empty HIPAA consent is queued for AgreementView.
     */
    public Agreement hipaaAgreementKey;
    /**
     * Map key under which a declined or empty RWE consent is queued for AgreementView.
     */
    public Agreement rweAgreementKey;
    public TimeOsFunctions timeFunctions;
    public ContentViewWrapper contentViewWrapper;
    /**
     * Stores PenScanState; nothing in this class reads or writes it.
     */
    public ResetCallbackHolder<PenScanState> penStateStore;
    public AgreementRepository agreementRepository;
    public MutableValue<Integer> pendingSyncCount;
    public MutableValue<Integer> pendingScanCount;
    /**
     * Epoch milliseconds of the last agreement query. A null value is treated as 0, so the first
     * check is always due.
     */
    public MutableValue<Long> lastAgreementCheckTime;
    /**
     * Its Intent's component decides isHomeScreenActive. When the holder itself is null, no screen
     * counts as home.
     */
    public ResetCallbackHolder<Intent> penScanIntent;
    public ResetCallbackHolder<NetworkService> networkStatus;
    public ResetCallbackHolder<Map<Agreement, Integer>> agreementMap;
    public MutableValue<Boolean> networkTimeEnabled;
    /**
     * When this holds false, onResumeFragments shows the enable-network-time dialog and skips the
     * labeling-service query.
     */
    public ResetCallbackHolder<Boolean> networkTimeRequired;
    public MutableValue<Long> lastSyncTime;
    public MutableValue<Long> lastScanTime;
    public ResetCallbackHolder<GlucoseUnit> glucoseUnit;
    public SensorController sensorStatus;
    public ConsentTracker analytics;
    /** Names of the alarm sounds, by the sound index the alarm settings store (0: the app's own tone). */
    public static final int[] alarmNameResIds = {R.string.alarm_sound_app_tone, R.string.alarm_sound_system_default};
    /** The same names, as the alarm settings' toggle reads them. */
    public static final int[] alarmTitleRes = alarmNameResIds;
    public PenScanManager penScanManager;
    public BleController foregroundService;
    public Toolbar toolbar;
    public AlertDialog errorDialog;
    public AlertDialog progressDialog;
    public CoroutineScope mainScope;
    public CoroutineScope ioScope;
    public LifecycleRegistry lifecycleRegistry;
    /**
     * Collects the consent Rx subscriptions so that onDestroy can dispose of them together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Coroutine jobs that onDestroy cancels one by one; null entries are skipped.
     */
    public ArrayList<Job> pendingJobs = new ArrayList<>();
    public AlertDialog bannerErrorDialog = null;
    /**
     * True unless the current tag came through onNewIntent. routeNfcTag passes the value to
     * ScanSensorFragment and then sets it back to true.
     */
    public boolean isForegroundDispatch = true;

    /**
     * Reads the sensor state's position in its enum: ordinals 2 and 3 count as in progress, and
     * every other state does not.
     */
    public static boolean isScanInProgress(SensorController sensorController) {
        int ordinal = sensorController.getState().ordinal();
        return ordinal == 2 || ordinal == 3;
    }

    /**
     * Consent screens (HIPAA, RWE) may be shown only while no sensor is active (warming up or
     * ready), as App's start checks.
     */
    public static boolean canShowConsent(unnamed.GlucoseSource glucoseSource) {
        // A glucose source that is not a SensorController always allows consent screens.
        return !(glucoseSource instanceof SensorController) || !isScanInProgress((SensorController) glucoseSource);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        currentScreenName = getClass().getSimpleName();
        Logger2.debug("%s -> onResumeFragments()", currentScreenName);
        // The annotation is read from the runtime subclass. An activity without it, or with
        // required = false, skips both NFC dialogs.
        NfcRequired annotation = getClass().getAnnotation(NfcRequired.class);
        if (annotation != null && annotation.required()) {
            // A null default adapter means the device has no NFC hardware, so the unsupported
            // alert is shown instead of the turn-on prompt.
            boolean nfcSupported = NfcAdapter.getDefaultAdapter(this) != null;
            if (!nfcSupported) {
                AlertDialogs.createAlert(
                        this,
                        R.string.error_nfc_unsupported,
                        R.string.nfcUnsupported,
                        R.drawable.ic_dialog_warning,
                        new ActivityClickListener(this, 0)).show();
            } else {
                NfcAdapter defaultAdapter2 = NfcAdapter.getDefaultAdapter(this);
                // The adapter exists but is switched off, so the user is asked to turn NFC on; a
                // dismiss listener lets them decline.
                if (!(defaultAdapter2 != null && defaultAdapter2.isEnabled())) {
                    AlertDialogs.createConfirm(this,
                            R.string.error_nfc_disabled, R.string.turnOnNfcPrompt,
                            R.drawable.ic_dialog_warning,
                            new ActivityConfirmListener(this, 0),
                            new DismissClickListener()).show();
                }
            }
        }

        // Reader mode is turned on for any adapter, even one that is disabled or not required by
        // the annotation. While the activity is resumed, tags go to NfcReaderCallback rather than
        // arriving as intents.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(BaseActivity.this);
        if (nfcAdapter != null) {
            Logger2.info("[NFC] Enabling NFC reader mode");

            // Covers NFC-A/B/F/V and barcode tags. SKIP_NDEF_CHECK avoids the platform's NDEF
            // probe, and NO_PLATFORM_SOUNDS silences the system beep, since processPenScan2
            // vibrates instead.
            int readFlags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V
                    | NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                    | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

            nfcAdapter.enableReaderMode(BaseActivity.this, new NfcReaderCallback(BaseActivity.this), readFlags, Bundle.EMPTY);
        }
        Date currentTime = timeFunctions.getCurrentTime();
        // Example: a pause at 10,000 ms and a resume at 16,000 ms give 6,000 ms away, which
        // exceeds 5,000. The check is debounced only if startedActivityCount is exactly 1.
        long debounceTime = currentTime.getTime() - lastPauseTime;
        long activityCount = startedActivityCount;
        boolean timeDebounced = activityCount == 1 && debounceTime > debounceMillis;
        Logger2.info("Debounce Activity Count = %s", Long.valueOf(activityCount));
        Logger2.info("Time since last pause = %s", Long.valueOf(debounceTime));
        Logger2.info("Debounce Time = %s", Long.valueOf(debounceMillis));
        boolean canProceed;
        // With network time off, the dialog is shown on every resume and canProceed stays false,
        // so the labeling-service query below is skipped. The consent re-offer further down still
        // depends only on timeDebounced.
        if (!networkTimeRequired.get()) {
            SharedPreferences sharedPref = PreferenceEditors.getPreferences(getApplicationContext(), false);
            if (sharedPref != null) {
                sharedPref.getBoolean("override_network_time_check", false);
            }
            AlertDialogs.createConfirm(this,
                    R.string.error_networktime_disabled,
                    R.string.enableNetworkTime,
                    R.drawable.ic_dialog_warning,
                    new NetworkTimeClickListener(0, BaseActivity.this),
                    new BaseDialogListener(this, 2)).show();
            canProceed = false;
        } else {
            canProceed = true;
        }
        if (canProceed && timeDebounced) {
            Logger2.debug("Checking for agreements from %s", getClass().getSimpleName());
            if (currentTime.getTime() - lastPauseTime > debounceMillis) {
                Long lastCheckTime = lastAgreementCheckTime.get();
                Date lastAgreementCheck = new Date(lastCheckTime != null ? lastCheckTime.longValue() : 0L);
                // The check is due once more than one day has passed. With no stored time, the gap
                // is measured from the epoch, so it is due.
                boolean agreementCheckDue = currentTime.getTime() - lastAgreementCheck.getTime() > agreementCheckIntervalMillis;
                // The query runs only while the home intent is current. Both consent stores are
                // first reset to NOT_SET so that the handlers can record fresh answers.
                if (agreementCheckDue && isHomeScreenActive()) {
                    Logger2.info("Checking with labeling service for new consent agreements");
                    ConsentState notSetState = ConsentState.NOT_SET;
                    AppPreferences.applyConsentState(getApplicationContext(), notSetState, this.analytics);
                    AppPreferences.syncConsentState(getApplicationContext(), notSetState, this.analytics);
                    SharedPreferences sharedPref = PreferenceEditors.getPreferences(this, false);
                    // A missing preference store counts as false. When the flag is set,
                    // ConsentQueryAction handles the fetched documents; otherwise
                    // checkConsentStatus subscribes to the result and reports to
                    // ConsentStatusHandler.
                    boolean queryNewYu = sharedPref != null ? sharedPref.getBoolean("query_for_consent_status", false) : false;
                    if (queryNewYu) {
                        Logger2.info("Consent, Time to query NewYu for consent status because the app has been updated");
                        requestConsentDocuments(new ConsentQueryAction(BaseActivity.this, currentTime));
                    } else {
                        requestConsentDocuments((Function1<Single<Integer>, Boolean>) given -> checkConsentStatus(currentTime, given));
                    }
                }
            } else {
                Logger2.info("Hitting check for new agreements debounce time");
            }
        }
        if (timeDebounced) {
            ConsentState rejectedState = ConsentState.DECLINED;
            ConsentState notSetState = ConsentState.EMPTY;
            // Starts from the map held by agreementMap and may be null. Later steps create a
            // HashMap only when a consent has to be added.
            Map<Agreement, Integer> agreements = agreementMap.get();
            boolean isLoggedIn = SessionUtils.isLoggedIn(TokenProvider.getCurrentUserToken(BaseActivity.this));
            // The value stored for each agreement queued here.
            Integer num = 1;
            Logger2.info("Are we logged in? %s", isLoggedIn);
            Intent intent = null;
            // Agreements are re-offered only to a logged-in user, and only while the consent
            // manager does not report that consent is required.
            if (isLoggedIn && !App.consentManager.isRequired()) {
                if (App.featureFlags.isEnabled(Feature.HipaaAuth)) {
                    Logger2.info("Consent HIPAA is configured so check if REJECTED or EMPTY");
                    String value = null;
                    SharedPreferences sharedPref = PreferenceEditors.getPreferences(getApplicationContext(), false);
                    if (sharedPref != null) {
                        // A missing key reads as "EMPTY"; a missing preference store leaves value
                        // null, which is also treated as EMPTY below.
                        value = sharedPref.getString("hipaa_acceptance_status", "EMPTY");
                    }

                    ConsentState hipaaState;
                    if (value != null) {
                        try {
                            // valueOf throws IllegalArgumentException for a name that is not in
                            // ConsentState. That case is logged and treated as EMPTY, so corrupt
                            // data leads to the agreement being offered again.
                            hipaaState = ConsentState.valueOf(value);
                        } catch (IllegalArgumentException ex) {
                            Logger2.warn("Invalid HIPAA string: " + value);
                            hipaaState = notSetState;
                        }
                    } else {
                        hipaaState = notSetState;
                    }

                    // Both DECLINED and EMPTY put the HIPAA agreement back into the map. Any other
                    // state leaves the map as it was.
                    if (hipaaState == rejectedState || hipaaState == notSetState) {
                        Logger2.info("Consent HIPAA previously rejected so present to user again");
                        if (agreements == null) {
                            agreements = new HashMap<>();
                        }
                        agreements.put(hipaaAgreementKey, num);
                    }
                }

                if (App.featureFlags.isEnabled(Feature.RWEOptionalConfig)) {
                    Logger2.info("Consent RWE is configured so check if REJECTED or EMPTY");
                    Context applicationContext = getApplicationContext();
                    ConsentTracker tracker = this.analytics;
                    SharedPreferences sharedPref = PreferenceEditors.getPreferences(applicationContext, false);
                    String value = null;
                    if (sharedPref != null) {
                        value = sharedPref.getString("rwe_acceptance_status", "EMPTY");
                    }
                    ConsentState rweState = null;
                    if (value != null) {
                        try {
                            rweState = ConsentState.valueOf(value);
                            int ordinal = rweState.ordinal();
                            // Maps the parsed state to the analytics property: ordinal 2 gives
                            // "true", ordinal 3 gives "false", and any other ordinal gives "(not
                            // set)".
                            String trackedValue = ordinal != 2 ? (ordinal != 3 ? "(not set)" : "false") : "true";
                            if (tracker != null) {
                                tracker.setProperty("consent_rwe", trackedValue);
                            }
                        } catch (IllegalArgumentException ex) {
                            rweState = null;
                            Logger2.warn("Invalid rwe string: " + value);
                        }
                    }
                    // Reached when no preference store exists or the stored name is invalid. The
                    // property is set to "(not set)" and the state becomes EMPTY.
                    if (rweState == null) {
                        if (tracker != null) {
                            tracker.setProperty("consent_rwe", "(not set)");
                        }
                        rweState = notSetState;
                    }
                    Logger2.info("Status is %s", rweState.toString());
                    if (rweState == rejectedState || rweState == notSetState) {
                        Logger2.info("Consent RWE previously rejected so present to user again");
                        if (agreements == null) {
                            agreements = new HashMap<>();
                        }
                        agreements.put(rweAgreementKey, num);
                    }
                }
            }

            // The agreement screen opens only when at least one agreement is queued, the home
            // intent is current and the sensor state is ordinal 2 or 3.
            if (agreements != null && isHomeScreenActive() && isScanInProgress(sensorStatus)) {
                ArrayList typeList = new ArrayList<>();
                ArrayList<Integer> idList = new ArrayList<>();
                // AgreementCollector splits the map into the agreement list, which goes to
                // AgreementView, and the integer list, which is sent as "pending_versions".
                agreements.forEach(new AgreementCollector(typeList, idList));
                Logger2.info("Requesting agreement update for " + typeList.size() + " agreements");

                Intent agreementIntent = AgreementView.Companion.createIntent(BaseActivity.this, typeList);
                if (agreementIntent != null) {
                    agreementIntent.putIntegerArrayListExtra("pending_versions", idList);
                    // NEW_TASK is added because the intent is started from outside the activity's
                    // normal request flow.
                    agreementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent = agreementIntent;
                }

                Logger2.info("StartingActivity: %s", intent);
                // The intent stays null when AgreementView.createIntent returns null; the
                // startActivity override then ignores it.
                startActivity(intent);
            }
        }
    }

    public void enableBackNavigation() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            // Sets the toolbar's navigation handler. getToolbar also promotes the toolbar to the
            // action bar if that has not happened yet.
            getToolbar().setNavigationOnClickListener(new NavigationClickListener(3, this));
        }
    }

    /**
     * Used to limit consent checks and tag routing to the home screen: true only when
     * penScanIntent targets HomeActivity. A missing component also gives false.
     */
    public final boolean isHomeScreenActive() {
        ResetCallbackHolder<Intent> homeIntent = penScanIntent;
        if (homeIntent == null) {
            return false;
        }
        ComponentName component = homeIntent.get().getComponent();
        return component != null && component.getClassName().equals(HomeActivity.class.getName());
    }

    /**
     * Fetches on the IO scheduler and delivers on the main thread to ConsentStatusHandler with the
     * resume time. The returned value is the result of CompositeDisposable.add, which is false
     * when the container is already disposed; RxJava then disposes the new subscriber at once.
     */
    public final boolean checkConsentStatus(Date currentTime, Single<Integer> singleValue) {
        Single<Integer> observed = singleValue.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ConsumerSingleObserver<Integer> subscriber = new ConsumerSingleObserver<>(
                new ConsentStatusHandler(0, this, currentTime),
                new ConsentErrorHandler(0));
        observed.subscribe(subscriber);
        return disposables.add(subscriber);
    }

    /**
     * Both documents use the locale from R.string.appLocale. Only the terms Single is subscribed
     * here; the privacy Single and the action are handed unsubscribed to ConsentDocumentsHandler,
     * which receives the terms result.
     */
    public final void requestConsentDocuments(Function1<Single<Integer>, Boolean> action) {
        Single<Integer> terms = this.agreementRepository.fetchDocument(
                getString(R.string.appLocale),
                ConsentDocument.TERMS_OF_USE);

        Single<Integer> privacy = this.agreementRepository.fetchDocument(
                getString(R.string.appLocale),
                ConsentDocument.PRIVACY_NOTICE);

        Single<Integer> observed = terms.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ConsumerSingleObserver<Integer> subscriber = new ConsumerSingleObserver<>(
                new ConsentDocumentsHandler(this, action, privacy),
                new ErrorDocumentsHandler(0));
        observed.subscribe(subscriber);
        disposables.add(subscriber);
    }

    /**
     * Looks up the toolbar once and caches it. If the layout has no toolbar_actionbar view, it
     * returns null and tries again on the next call.
     */
    public final Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    public abstract void applyTheme(AppComponent appComponent);

    /** Colours the status bar with the app's bar colour (logbook detail). */
    public void setStatusBarColor() {
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.status_bar));
    }

    /**
     * A null errorDialog throws NullPointerException, which is caught, logged and reported as
     * false. The same applies to any other failure from isShowing.
     */
    public final Boolean isErrorDialogShowing() {
        try {
            Logger2.info("is error dialog showing %s", errorDialog.isShowing());
            return errorDialog.isShowing();
        } catch (Exception ex) {
            Logger2.info("Dialog box error, probable hasn't been initialize %s", ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Like isErrorDialogShowing: a progress dialog that was never created reads as not showing.
     */
    public final Boolean isProgressDialogShowing() {
        try {
            return progressDialog.isShowing();
        } catch (Exception ex) {
            Logger2.info("Dialog progress box error, probable hasn't been initialize %s", ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Example: "account_signin" sets account_type to "LibreView", logs the event with that
     * parameter and sets logged_in to "true". Any event other than the four listed returns without
     * tracking anything.
     */
    public final void trackAccountEvent(String accountEvent) {
        String accountType;
        String loggedInVal;
        switch (accountEvent) {
            case "account_created":
            case "account_signin": {
                accountType = "LibreView";
                loggedInVal = "true";
                break;
            }
            case "account_signout":
            case "account_skipped": {
                accountType = "anonymous";
                loggedInVal = "false";
                break;
            }
            default:
                return;
        }
        this.analytics.setProperty("account_type", accountType);
        ConsentEvent event = this.analytics.event(accountEvent);
        event.params.putString("account_type", accountType);
        event.log();
        this.analytics.setProperty("logged_in", loggedInVal);
    }

    /**
     * A null tag means a mock pen scan started from onActivityResult; a real tag comes from
     * routeNfcTag.
     */
    public void processPenScan2(Tag nfcTag) {
        if (nfcTag != null) {
            Logger2.debug("processPenScan(%s)", nfcTag);
        } else {
            Logger2.debug("processing mock scan");
        }
        Logger2.info("ProcessPenScan");
        Logger2.warn("Delaying next agreement check");
        // Moves the pause stamp to the scan time, so a resume within the next five seconds does
        // not trigger the agreement checks.
        lastPauseTime = timeFunctions.getCurrentTime().getTime();
        BottomSheetManager.Companion.clearNewInfo(this, false);
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates once for 400 ms at the default amplitude to confirm the tap.
        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);
        vibrator.vibrate(vibrationEffect);
        runOnUiThread(new ActivityRunnable(2, this));
        PenAbstractionService penAbstractionService = App.repository;
        // When App.repository is null, nothing is scanned and no callback runs. The vibration and
        // the UI runnable above have already taken place.
        if (penAbstractionService != null) {
            Logger2.debug("About to scan insulin pen");
            PenScanCallback penScannedFunction = new PenScanCallback(1, this);
            PenScanFailureCallback penScanFailedFunction = new PenScanFailureCallback(this);

            ResultCallbackPair scanCallbacks = new ResultCallbackPair(
                    penScannedFunction, penScanFailedFunction);
            // The scan runs on the activity's lifecycle scope and is cancelled when the activity
            // is destroyed. PenScanCallback receives a successful result and
            // PenScanFailureCallback receives a failure.
            CoroutineLauncher.launch(
                    LifecycleOwnerKt.getLifecycleScope(this),
                    null,
                    new PenScanCoroutine(penAbstractionService, this, nfcTag, scanCallbacks, null),
                    3);
        } else {
            Logger2.warn("PAS is null; not scanning");
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        Logger2.debug("%s -> attachBaseContext()", getClass().getSimpleName());
        super.attachBaseContext(context);
    }

    public final void clearBackNavigation() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setHomeButtonEnabled(false);
            // Replaces the back handler with a listener that does nothing, so taps on the
            // navigation icon are ignored.
            getToolbar().setNavigationOnClickListener(new NoOpNavigationListener());
        }
    }

    /**
     * nfcTag must be non-null, because toString is called on it; mock scans still pass a tag and
     * set isMockMode.
     */
    public final void routeNfcTag(Tag nfcTag, boolean isMockMode) {
        Logger2.info("[NFC] Routing NFC %s, isMockMode=%s", nfcTag.toString(), isMockMode);
        // Marks the app ready even when the tag is then blocked.
        App.isReady = true;
        // Once a sensor scan sets nfcScanActive, every later tag returns here until the flag is
        // cleared elsewhere.
        if (App.nfcScanActive) {
            Logger2.info("[NFC] Blocking NFC scanning");
            return;
        }

        // Tags are ignored unless the home intent is current and the user has either accepted
        // consent or is logged in.
        if (isHomeScreenActive() && (App.consentManager.isAccepted() || SessionUtils.isLoggedIn(TokenProvider.getCurrentUserToken(BaseActivity.this)))) {
            // A non-NfcV, non-mock tag is handled as an insulin pen only when the pen feature is
            // enabled and the tag supports IsoDep; any other tag is dropped.
            if (NfcV.get(nfcTag) == null && !isMockMode) {
                if (App.featureFlags.isEnabled(Feature.InsulinPenFeature) && IsoDep.get(nfcTag) != null) {
                    Logger2.info("[NFC] Assuming any other scans are for insulin pens, sending to handlePenScanning");
                    // App.pendingStart is set by showPenScanResults while a dose sync runs, so a
                    // second pen tap during that time is ignored.
                    if (App.pendingStart) {
                        Logger2.info("Pen dose sync in progress; ignore this scan");
                    } else {
                        penScanManager.reset();
                        if (IsoDep.get(nfcTag) != null) {
                            Logger2.info("[NFC] Insulin pen tag found");
                        } else {
                            Logger2.info("[NFC] Mock insulin pen tag found");
                        }
                        processPenScan2(nfcTag);
                    }
                    return;
                }
                return;
            }
            Logger2.info("[NFC] Disabling NFC scanning");
            // Blocks further routing before the fragment starts, so a second tap cannot start a
            // parallel sensor scan.
            App.nfcScanActive = true;
            Logger2.info("[NFC] Sending tag to processSensorScan");
            penScanManager.reset();
            BottomSheetManager.Companion.clearNewInfo(this, false);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment scanSensorFragment = supportFragmentManager.findFragmentByTag("ScanSensorFragment");
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Removing the old fragment and adding the new one in the same transaction leaves at
            // most one fragment tagged ScanSensorFragment.
            if (scanSensorFragment != null) {
                transaction.remove(scanSensorFragment);
            }
            Logger2.info("[NFC] BaseActivity creating ScanSensorFragment. isForegroundDispatch = %s", Boolean.valueOf(this.isForegroundDispatch));
            Fragment sensorFragment = new ScanSensorFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("Tag", nfcTag);
            bundle.putBoolean("IsForegroundDispatch", this.isForegroundDispatch);
            bundle.putBoolean("OnErrorGoHome", false);

            sensorFragment.setArguments(bundle);

            Logger2.verbose("Creating instance");
            transaction.add(sensorFragment, "ScanSensorFragment");
            // commitAllowingStateLoss lets the scan start even after onSaveInstanceState, when a
            // plain commit would throw.
            transaction.commitAllowingStateLoss();

            // Resets the flag that onNewIntent cleared, so the next tag counts as reader-mode
            // delivery unless onNewIntent runs again.
            this.isForegroundDispatch = true;
        }
    }

    public final void showPenScanResults(PenScanResults results) {
        // During a replayed sync (pendingPenSync true), no new progress dialog is created, and the
        // coroutine receives whatever progressDialog already holds.
        if (!pendingPenSync) {
            this.progressDialog = AlertDialogs.createProgress(this, R.string.novo_syncing_doses, 24).show();
        }
        Logger2.info("Showing bottom sheet dialog.");
        // Null results leave only the progress dialog. Otherwise pendingStart is set, which blocks
        // new pen scans in routeNfcTag and replays in onResume until onDestroy clears it.
        if (results != null) {
            App.pendingStart = true;
            IPBottomSheetDialogFragment.isNovoConsentShown = false;
            IPBottomSheetDialogFragment.isScanInProgress = false;
            CoroutineScope scope = this.mainScope;
            FragmentManager fragmentManager = getSupportFragmentManager();
            CoroutineLauncher.launch(scope, null, new PenResultsSheetCoroutine(fragmentManager, this, results, this.progressDialog, null), 3);
        }
    }

    public final String glucoseUnitLabel(GlucoseUnit glucoseUnit) {
        // Only MG_PER_DECILITER gives the mg/dL label; every other value, including null, gives
        // mmol.
        return getResources().getString(glucoseUnit == GlucoseUnit.MG_PER_DECILITER
                ? R.string.mgdl
                : R.string.mmol);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1003 is the request code checked for the mock pen screen. RESULT_OK starts a mock
            // scan with a null tag, and any other result only logs.
            case 1003: {
                Logger2.warn("Result code %d for %s", resultCode, getClass().getSimpleName());
                if (resultCode == RESULT_OK) {
                    this.processPenScan2(null);
                } else {
                    Logger2.info("Exited mock pen managment without requesting a mock scan");
                }
                break;
            }
            default: {
                Logger2.warn("Unknown request code %d", requestCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Calling this both before and after super suppresses the exit animation for activities
        // that finish on back.
        overridePendingTransition(0, 0);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("%s -> onCreate()", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // Injection runs before applyTheme and before the field reads below, such as
        // networkTimeEnabled.
        App.appComponent.inject(this);
        applyTheme(App.appComponent);
        CoroutineScope mainBase = CoroutineScopeKt.MainScope();
        CoroutineName mainName = new CoroutineName("BaseActivityMain");
        // Main-thread scope named for debugging; onDestroy cancels it together with the IO scope.
        this.mainScope = CoroutineScopeKt.CoroutineScope(mainBase.getCoroutineContext().plus(mainName));
        this.ioScope = CoroutineScopes.createScope("BaseActivityIO");
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        // On the home screen, if either alarm defaults to enabled, networkTimeEnabled is set to
        // false.
        if (isHomeScreenActive() && (App.featureFlags.isEnabled(Feature.LowAlarmDefaultEnabled)
                || App.featureFlags.isEnabled(Feature.HighAlarmDefaultEnabled))) {
            this.networkTimeEnabled.set(Boolean.FALSE);
        }
        this.lifecycleRegistry = new LifecycleRegistry(this);
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        // Installs a process-wide RxJava error handler. Each activity's onCreate replaces the
        // previous one with an equivalent handler.
        RxJavaPlugins.setErrorHandler(new ErrorCallback(0));
    }

    @Override
    public void onDestroy() {
        Logger2.debug("%s -> onDestroy()", getClass().getSimpleName());
        CoroutineScopes.cancelScope(this.mainScope, "BaseActivity::onDestroy()");
        CoroutineScopes.cancelScope(this.ioScope, "BaseActivity::onDestroy()");
        // Clears the static pen flags so that a recreated activity does not believe a sync or
        // consent sheet is still active.
        App.pendingStart = false;
        IPBottomSheetDialogFragment.isNovoConsentShown = false;
        IPBottomSheetDialogFragment.isScanInProgress = false;
        BaseActivity.pendingPenScanResults = null;

        this.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        // Each pending job is cancelled with a message naming this activity's onDestroy.
        CancellationException cancellationException = new CancellationException("Calling ".concat(getLocalClassName()) + "::onDestroy()");
        for (Job job : pendingJobs) {
            if (job != null) {
                job.cancel(cancellationException);
            }
        }
        DialogHelper.dismissSafely(this.errorDialog, "dialogPenScanErrorSpecific");
        DialogHelper.dismissSafely(this.progressDialog, "progressDialogPenScan");
        DialogHelper.dismissSafely(this.bannerErrorDialog, "dialogBannerError");
        RxUtils.dispose(this.disposables);
        DialogHelper.dismissSafely(this.progressDialog, "progressDialogPenScan");
        // A second dispose on a CompositeDisposable does nothing, so running this after
        // RxUtils.dispose is harmless.
        if (this.disposables != null && !this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
        Logger2.debug("%s -> onDestroy()", getClass().getSimpleName());
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
        }
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            // Removes a running sensor-scan fragment so that it does not outlive the activity.
            // commitAllowingStateLoss is used because state has already been saved by this point.
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment scanSensorFragment = supportFragmentManager.findFragmentByTag("ScanSensorFragment");
            if (scanSensorFragment != null && scanSensorFragment.isAdded()) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(scanSensorFragment);
                transaction.commitAllowingStateLoss();
            }
            try {
                Logger2.debug("[NFC] Disabling NFC reader mode");
                // A failure here is logged and does not stop super.onDestroy from running.
                nfcAdapter.disableReaderMode(this);
            } catch (Exception ex) {
                Logger2.debug(getClass().getSimpleName() + " -> " + ex.getMessage());
            }
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug(getClass().getSimpleName() + " -> onNewIntent(intent=" + intent + ")");
        // android.nfc.extra.TAG is the extra in which the platform delivers the discovered Tag.
        Tag nfcTag = intent.getParcelableExtra("android.nfc.extra.TAG");
        if (nfcTag != null) {
            // Records that this tag arrived by intent. routeNfcTag passes the flag to
            // ScanSensorFragment and then resets it.
            isForegroundDispatch = false;
            App.lastSyncTime = System.currentTimeMillis();
            Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
            Logger2.info("%s", tag.toString());
            // A mock sensor intent may carry a tag that is neither NfcV nor IsoDep and is still
            // routed as a sensor.
            boolean isMock = intent.getBooleanExtra("com.freestylelibre.app.es.extras.MOCK_SENSOR", false);
            if (isHomeScreenActive() && (App.consentManager.isAccepted() || SessionUtils.isLoggedIn(TokenProvider.getCurrentUserToken(BaseActivity.this)))) {
                // A pen tag that arrives by intent, other than from a background scan, is not
                // scanned; the user is shown a prompt to scan again, and pens are read through
                // reader mode.
                if (App.featureFlags.isEnabled(Feature.InsulinPenFeature) && IsoDep.get(tag) != null && !intent.getBooleanExtra("from_background_scan", false)) {
                    Logger2.info("More than likely a insulin pen was scanned with type: %s", tag.toString());
                    boolean penFeatureEnabled = App.featureFlags.isEnabled(Feature.InsulinPenFeature);

                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    if (penFeatureEnabled) {
                        errorDialog = AlertDialogs.createAlert(this,
                                R.string.novo_insulinPenScan_scanNow,
                                R.string.novo_insulinPenScan_scanAgain,
                                0,
                                DialogUtils.DialogButton.DEFAULT_BUTTON).show();
                    }
                } else if (NfcV.get(tag) == null && !isMock) {
                    Logger2.warn("Unsupported NFC type found: %s", tag.toString());
                } else {
                    if (isMock) {
                        Logger2.info("Mock sensor scanned");
                    } else {
                        Logger2.info("More than likely a sensor was scanned with type: %s", tag.toString());
                    }
                    Logger2.info("routeNfcTag");
                    routeNfcTag(tag, isMock);
                }
            } else {
                // Also reached when the tag is present but the home intent is not current or there
                // is neither consent nor login.
                Logger2.warn("Scan missing tag");
            }
        }
    }

    @Override
    public void onPause() {
        // A pause on AgreementView does not move the stamp, so returning from that screen measures
        // the time away from the earlier pause.
        if (!(this instanceof AgreementView)) {
            lastPauseTime = timeFunctions.getCurrentTime().getTime();
        }

        Logger2.debug("%s -> onPause()", getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug("%s -> onResume()", getClass().getSimpleName());
        // The registry is moved only to CREATED, STARTED, RESUMED and DESTROYED; pause and stop do
        // not move it.
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        // pendingPenSync is still true during the showPenScanResults call, so no progress dialog
        // is created on this path. The flag is cleared afterwards.
        if (BaseActivity.pendingPenSync) {
            IPBottomSheetDialogFragment.showRequested = true;
            this.showPenScanResults(TokenProvider.getPenScanResult(this));
            BaseActivity.pendingPenSync = false;
        } else if (!IPBottomSheetDialogFragment.isScanInProgress && BaseActivity.pendingPenScanResults != null && !App.pendingStart) {
            IPBottomSheetDialogFragment.showRequested = true;
            this.showPenScanResults(BaseActivity.pendingPenScanResults);
        } else if (App.pendingStart) {
            IPBottomSheetDialogFragment.isNovoConsentShown = false;
        }
        // Starts the foreground service that was held back, then clears the flag so that later
        // resumes do not start it again.
        if (App.isStartupDone) {
            Logger2.info("Starting foreground service that was delayed because we were in the background last time we tried");
            App.isStartupDone = false;
            this.foregroundService.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Set while state is saved; showPenScanResults and onDestroy set it back to false.
        IPBottomSheetDialogFragment.isNovoConsentShown = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.debug("%s -> onStart()", getClass().getSimpleName());
        // Paired with the decrement in onStop; onResumeFragments reads the count to decide whether
        // the app has returned from the background.
        BaseActivity.startedActivityCount += 1L;
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    public void onStop() {
        BaseActivity.startedActivityCount -= 1L;
        Logger2.debug("%s -> onStop()", getClass().getSimpleName());
        super.onStop();
    }

    /**
     * Carries a layout resource id on an activity class and is readable by reflection at run time.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @Documented
    public @interface LayoutRes {
        int value();
    }

    @Override
    public void setContentView(int layoutResourceID) {
        // With a wrapper, the wrapper's layout becomes the content, and the screen's own layout is
        // inflated into and attached to the wrapper's container.
        if (contentViewWrapper != null) {
            super.setContentView(contentViewWrapper.layoutRes());
            App.fromContext(this);
            getLayoutInflater().inflate(layoutResourceID, contentViewWrapper.get());
        } else {
            super.setContentView(layoutResourceID);
        }
        // Called after either path so that a toolbar_actionbar view in the final hierarchy becomes
        // the action bar.
        getToolbar();
    }

    @Override
    public final void startActivity(Intent intent) {
        // Null intents are ignored, which covers the case where onResumeFragments has no agreement
        // intent. Animations are suppressed on both sides of the transition.
        if (intent != null) {
            overridePendingTransition(0, 0);
            super.startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void setContentView(View view) {
        if (contentViewWrapper != null) {
            super.setContentView(contentViewWrapper.layoutRes());
            App.fromContext(this);
            ViewGroup container = contentViewWrapper.get();
            // Clears the container first, so that repeated calls leave only the newest view inside
            // the wrapper.
            container.removeAllViews();
            container.addView(view);
        } else {
            super.setContentView(view);
        }
        getToolbar();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @Documented
    public @interface NfcRequired {
        boolean required() default true;
    }
}
