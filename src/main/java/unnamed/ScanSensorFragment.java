/*
 * Handles one NFC tag passed in its arguments. On creation it either starts the sensor on the tag
 * or, if a sensor is already running, reads it, then shows the outcome. The work runs on an IO
 * thread through one RxJava Single, and the result or error dialog is handled on the main thread.
 * injectDependencies must fill the fields before onCreate, because onCreate reads switchController
 * and sensorSupplier. State is shared with the rest of the app through App statics,
 * SharedPreferences keys such as "activation_in_progress_serial", and the serial-number holders.
 * The fragment removes itself from its manager when it closes the scanner or starts another
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ActivationSerialNumberCallback;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Alarm;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.AllowEnablingStreamingPreviouslyStartedSensorPredicate;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.AllowJoiningPreviouslyStartedSensorPredicate;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorAlreadyStartedException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorEarlyAttenuationException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorExpiredException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorInWarmupException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorInsertionFailureException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorNotActiveException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorNotCompatibleException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorNotCompatibleVitaminCException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorRemovedException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorResponseCorruptException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorRfTransmissionErrorException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTemperatureTooHighException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTemperatureTooLowException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTemporaryProblemException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTerminatedException;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.jobs.ActiveSensorUploadJob;
import com.torvodor.app.ui.HomeActivity;
import com.torvodor.app.ui.common.BaseActivity;
import com.torvodor.app.ui.common.NFCScanActivity;

import java.util.Date;
import java.util.TimeZone;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class ScanSensorFragment extends ChartFragmentBase {

    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Created new in each injectDependencies call, filled by the component, and cleared in
     * onDetach.
     */
    public ScanHelper scanHelper;
    public ActivationSerialNumberCallback serialNumberCallback;
    public AlarmsManager alarmManager;
    public AllowEnablingStreamingPreviouslyStartedSensorPredicate streamingPredicate;
    public AllowJoiningPreviouslyStartedSensorPredicate joinPredicate;
    public BleController bleController;
    /**
     * Set to the serial of each sensor that activateSensor starts, while pendingSerialNumber is
     * cleared at the same point.
     */
    public MutableValue<String> activeSerialNumber;
    public MutableValue<String> pendingSerialNumber;
    /**
     * Its value is compared with a newly activated sensor's serial to choose between
     * ACTIVATED_OUR_SENSOR and ACTIVATED.
     */
    public ResetCallbackHolder<String> viewedSerialNumber;
    /**
     * Stored as a holder and read with get() at each use (onCreate, showVitaminCModalOrHome,
     * isFsl2Sensor), not once at injection.
     */
    public ResetCallbackHolder<SensorController> sensorSupplier;
    public ResetCallbackHolder<ValueRange<Float>> glucoseThresholds;
    public ResetCallbackHolder<TargetRange> targetRangeSupplier;
    /**
     * Its switchSensorState is read in onCreate as the fromSensorSwitch flag, and activateSensor
     * sets it back to false after a successful start.
     */
    public SwitchSensor switchController;
    public TimeOsFunctions timeFunctions;
    public App app;
    public SensorSession sensorSession;
    public TextToSpeech textToSpeech;
    /**
     * Used to reset alarms on activation, to supply settings for termination reports and to feed
     * new readings to the alarm scheduler; alarmManager is only asked about late join.
     */
    public AlarmsManager alarmStore;
    public ResetCallbackHolder<SensorEvent> sensorEventSubject;
    public ResetCallbackHolder<SensorEvent> sensorEventSource;
    public SensorController controller;
    public AlarmsManager alarms;

    /**
     * Holds the observer of the running scan, so dispose() in onDetach cancels the IO work and
     * drops the result delivery.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shown in onCreate before the scan starts and dismissed by doFinally on success, error or
     * disposal.
     */
    public ProgressDialog progressDialog;

    /**
     * Copied from the component at injection; when false, and the current sensor can stream, the
     * home screen is opened with the vitamin C notice flag.
     */
    public boolean isVitaminCSupported;
    /**
     * Read by showVitaminCModalOrHome together with isVitaminCSupported to decide whether the
     * notice extra is added.
     */
    public boolean vitaminCModalShown = false;

    /**
     * Asks the platform NFC adapter not to dispatch this tag again until it has been out of range
     * for the debounce time, so a sensor held against the phone is not processed twice in a row.
     */
    public static void ignoreNfcTag(final Context context, final Tag tag) {
        // the device may have no NFC adapter
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter != null) {
            // The 1000 ms debounce is the time the tag must stay away before it is dispatched
            // again; no removal listener or handler is given.
            nfcAdapter.ignore(tag, 1000, null, null);
        }
    }

    /**
     * After the new activity is started, the fragment removes itself so it does not stay attached
     * behind the screen it opened. Only the fragment's own startActivity goes through here;
     * openHome and showVitaminCModalOrHome call the activity's startActivity directly.
     */
    @Override
    public final void startActivity(final Intent intent) {
        super.startActivity(intent);
        final androidx.fragment.app.FragmentManager fragmentManager = isAdded() ? getParentFragmentManager() : null;
        if (fragmentManager != null) {
            final androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            // Allowing state loss keeps the removal from throwing when the host has already saved
            // its state, for example while the new activity comes to the front.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public static final class Marker {
    }

    /**
     * A coroutine scope on the IO dispatcher with its own name; onDestroy cancels it, so any
     * coroutine launched in it does not outlive the fragment.
     */
    public kotlinx.coroutines.CoroutineScope logger = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(
            kotlinx.coroutines.Dispatchers.getIO().plus(new kotlinx.coroutines.CoroutineName("BaseActivityIO")));

    /**
     * Disposing first stops a scan still in flight, so onScanResult or onScanError cannot run
     * against a detached fragment. Then the four dialogs are dismissed by their tags and the
     * helper is cleared.
     */
    @Override
    public final void onDetach() {
        disposables.dispose();
        DialogUtils.dismiss(null, "dialogSensorActivation");
        DialogUtils.dismiss(null, "dialogAlarmsUnavailable");
        DialogUtils.dismiss(null, "dialogVitaminC");
        DialogUtils.dismiss(null, "dialogError");
        scanHelper.clear();
        super.onDetach();
    }

    /**
     * Pulls every collaborator from the concrete component; the cast assumes the component is an
     * AppComponentImpl. Some fields take a resolved instance (get()), while others keep the
     * provider itself as a holder that is read later.
     */
    @Override
    public final void injectDependencies(final AppComponent appComponent) {
        final AppComponentImpl component = (AppComponentImpl) appComponent;
        analytics = component.analyticsProvider.get();
        controller = component.sensorControllerProvider.get();
        alarms = component.alarmsManagerProvider.get();
        sensorSupplier = component.sensorControllerProvider;
        timeFunctions = component.timeOsFunctionsProvider.get();
        glucoseThresholds = component.glucoseThresholdsProvider;
        targetRangeSupplier = component.targetRangeProvider;
        switchController = component.switchSensorProvider.get();
        app = component.appProvider.get();
        // The helper is filled by the component before it is published in the field.
        final ScanHelper helper = new ScanHelper();
        component.injectScanHelper(helper);
        scanHelper = helper;
        sensorSession = component.sensorSessionProvider.get();
        final SensorModule sensorModule = component.sensorModule;
        final MutableValue<String> joinSerial = component.pendingSerialNumberProvider.get();
        // Both predicates passed to startSensor are built here from values of the pending-serial
        // provider, so they must exist before activateSensor runs.
        joinPredicate = new PendingSerialJoinPredicate(sensorModule, joinSerial);
        final MutableValue<String> streamingSerial = component.pendingSerialNumberProvider.get();
        Logger2.debug("Checking to see if streaming is enabled for previously started sensor ");
        streamingPredicate = new PreviousSensorStreamingPredicate(streamingSerial);
        serialNumberCallback = new ActivationSerialCallback();
        alarmManager = component.alarmsManagerProvider.get();
        bleController = component.bleControllerProvider.get();
        activeSerialNumber = component.activeSerialNumberProvider.get();
        pendingSerialNumber = component.pendingSerialNumberProvider.get();
        viewedSerialNumber = component.viewedSerialNumberProvider;
        // Evaluated once at injection; a later change does not reach this fragment.
        isVitaminCSupported = component.isVitaminCSupported();
        sensorEventSubject = component.sensorEventProvider;
        alarmStore = component.alarmsManagerProvider.get();
        sensorEventSource = component.sensorEventProvider;
    }

    /**
     * The scan flag is cleared only when the host activity is finishing or the app is in the
     * background. Otherwise it stays set for a fragment being recreated in the foreground.
     */
    @Override
    public final void onDestroy() {
        // requireActivity throws if the fragment is no longer attached at this point.
        if (requireActivity().isFinishing() || !App.isForeground) {
            App.nfcScanActive = false;
        }

        kotlinx.coroutines.CoroutineScopeKt.cancel(logger, "ScanSensorFragment::onDestroy()", null);
        super.onDestroy();
    }

    /**
     * NONE means activateSensor declined and the tag should be read instead. The two ACTIVATED
     * values mean a sensor was started. The three SCAN values come from scanSensor: OK (reading
     * outside normal), NORMAL, or ALARM (an alarm raised, or no real-time reading).
     */
    public enum ActivationResult {
        NONE, ACTIVATED, ACTIVATED_OUR_SENSOR, SCAN_OK, SCAN_NORMAL, SCAN_ALARM
    }

    /**
     * Starts the sensor on the tag and makes it the selected sensor. It resets BLE and alarms for
     * it, stores the streaming configuration and returns which kind of activation happened. Every
     * failure leaves as an ActivationException whose type onScanError turns into a dialog; library
     * exceptions are mapped case by case below.
     */
    public final ActivationResult activateSensor(final Context context, final Tag tag,
            final SensorController sensorController, final boolean fromSensorSwitch) {

        final SensorState initialSensorState = sensorController.getState();
        Logger2.debug("[NFC] Activate state %s, switch sensors (%s)", initialSensorState.toString(), fromSensorSwitch);

        // Without a sensor switch, activation is only tried when no sensor is running (NONE or
        // ENDED). Otherwise NONE is returned and onCreate goes on to scanSensor.
        if (!fromSensorSwitch && initialSensorState != SensorState.NONE && initialSensorState != SensorState.ENDED) {
            return ActivationResult.NONE;
        }

        // Taken before any sensor call, so each recorded library exception carries the start time
        // of this attempt.
        final long sasExceptionTimestamp = Clock.now().getTime();
        try {
            // A serial saved by an earlier attempt is handed back to startSensor. An empty stored
            // value becomes null, meaning no attempt is in progress. The failure branches below
            // clear it again.
            String activatingSerial = App.appPreferences.getString("activation_in_progress_serial", "");
            if (activatingSerial.isEmpty()) {
                activatingSerial = null;
            }
            // Talks to the tag through the sensor library; the predicates decide whether a sensor
            // started elsewhere may be joined or streamed, and the callback receives the
            // activation serial.
            Sensor<DateTime> currentSensor = sensorController.startSensor(
                    tag,
                    activatingSerial,
                    joinPredicate,
                    streamingPredicate,
                    serialNumberCallback
            );

            // Once the tag has answered, it is muted so the same tap does not start a second scan.
            ignoreNfcTag(context, tag);

            final int selectionCount = sensorController.getSelectionCount(currentSensor);
            if (selectionCount != 0) { // otherwise the sensor was not started before

                // A sensor picked before that is not the current one was started by someone else,
                // so it is reported as already started instead of replacing the current sensor.
                if (!currentSensor.equals(sensorController.getCurrentSensor())) {
                    throw new ActivationException(
                            ActivationException.ActivationErrorType.SAS_SENSOR_ALREADY_STARTED);
                }
            }


            // After the previous sensor ended, tapping that same sensor again turns BLE off and
            // fails as expired rather than restarting it.
            if(initialSensorState == SensorState.ENDED) {
                if(currentSensor.equals(sensorController.getCurrentSensor())) {
                    bleController.setEnabled(false);
                    throw new ActivationException(ActivationException.ActivationErrorType.SAS_SENSOR_EXPIRED);
                }
            }

            // From here on, the sensor is committed as active: the serial holders are updated, the
            // upload job is scheduled and the controller selects the sensor. This happens before
            // BLE and alarms are reset for it.
            pendingSerialNumber.set(null);
            activeSerialNumber.set(currentSensor.getSerialNumber());
            ActiveSensorUploadJob.Companion.schedule(getContext());
            sensorController.selectSensor(currentSensor);

            // An early-termination value of 0 marks the new sensor as running; the failure paths
            // for terminated and removed sensors set it to 1.
            App.setEarlyTermination(context, 0);

            // Ends switch mode, so a later onCreate reads fromSensorSwitch as false.
            switchController.setSwitchSensorState(false);
            final byte[] sensorAdvertisedId = currentSensor.getBleAddress();
            Logger2.debug("[NFC] Sensor %s (%s) activated", currentSensor.getSerialNumber(), sensorAdvertisedId == null ? "None" : sensorAdvertisedId);

            // Any old BLE connection is reset before the controller is pointed at the new sensor,
            // so it does not keep talking to the previous address.
            if (bleController != null) {
                Logger2.debug("[NFC] Resetting ble connection");
                bleController.reset();
            }

            // Streaming needs both a sensor that offers it and a BLE address. Otherwise the
            // controller gets no serial, an empty address and true, the reverse of the streaming
            // case.
            if (currentSensor.getStreamingAvailable() && sensorAdvertisedId != null) {
                Logger2.debug("[NFC] BLE Streaming available");
                bleController.setSensor(
                        currentSensor.getSerialNumber(),
                        sensorAdvertisedId,
                        false
                );
            } else {
                Logger2.debug("[NFC] BLE Streaming not available");
                bleController.setSensor(null, new byte[0], true);
            }

            // Alarm state from the previous sensor is dropped at activation.
            alarmStore.reset();

            // 3 is FSL 2
            // 0 is FSL 1
            final String printSerial = currentSensor.getSerialNumber();
            final String sensorVersionDetected;
            if (printSerial != null) {
                // Only the first character of the serial picks the analytics label: "3" gives one
                // label, "0" the other, and any other start or a null serial gives "unknown".
                // scanSensor uses the same rule.
                if (printSerial.startsWith("3")) {
                    sensorVersionDetected = "FSL2";
                } else if (printSerial.startsWith("0")) {
                    sensorVersionDetected = "FSL1";
                } else {
                    sensorVersionDetected = "unknown";
                }
            } else {
                sensorVersionDetected = "unknown";
            }


            //----------- Streaming config ---------------------
            final boolean appCapableOfStreaming = App.featureFlags.isEnabled(FeatureFlag.Streaming);
            // Streaming is judged three ways: the app feature flag, the sensor from its serial,
            // and whether this is not a late join. The app flag is also saved as
            // "app_sensor_streaming".
            final boolean sensorCapableOfStreaming = DeviceHeaders.isStreamingCapable(currentSensor.getSerialNumber());
            final boolean notEarlyJoined = alarmManager.isNotLateJoin();

            Logger2.debug("Sensor streaming app configured %s, sensor configured %s, not late join %s",
                    appCapableOfStreaming, sensorCapableOfStreaming, notEarlyJoined);

            final SharedPreferences.Editor editor = PreferenceEditors.getEditor(getContext(), false);

            if (editor != null) {
                editor.putBoolean("app_sensor_streaming", appCapableOfStreaming);
                editor.apply();
            }

            // The late-join argument is the negation of isNotLateJoin, so true here means the
            // sensor was joined late.
            App.updateStreamingState(context,
                    sensorCapableOfStreaming,
                    appCapableOfStreaming,
                    !notEarlyJoined);
            //---------------------------------------------------
            Logger2.info("firebase analytics reporting active sensor type and lateJoin status");
            analytics.setUserProperty("active_sensor_type", sensorVersionDetected);
            analytics.setUserProperty("late_join", Boolean.toString(notEarlyJoined));

            if (notEarlyJoined) {
                analytics.setUserProperty("signal_state", "null");
            }
            analytics.createEvent("scan_results_in_starting_sensor").send();

            Logger2.info("Activated sensor [" + currentSensor.getSerialNumber() + "] vs LV sensor [" + viewedSerialNumber.get() + "]");
            // If the started serial matches the serial held in viewedSerialNumber,
            // ACTIVATED_OUR_SENSOR is returned; any other serial gives ACTIVATED. onScanResult
            // treats both the same way.
            return currentSensor.getSerialNumber().equals(viewedSerialNumber.get())
                    ? ActivationResult.ACTIVATED_OUR_SENSOR
                    : ActivationResult.ACTIVATED;

        } catch (final SensorRfTransmissionErrorException e) {
            // A transmission error neither mutes the tag nor clears the in-progress serial, so the
            // next tap goes through immediately and reuses the stored serial.
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e);
        } catch (final SensorExpiredException e) {

            final SensorState sensorState = sensorController.getState();
            // While the current sensor is warming up or ready, an expired signal from the tag is
            // downgraded to a transmission error instead of ending the sensor.
            if (sensorState == SensorState.IN_WARMUP || sensorState == SensorState.READY) {
                Logger2.warn("Ignoring sensor expired indication ");
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e); // this will ignore the tag reading
            }

            final Sensor<DateTime> sensor = sensorController.getCurrentSensor();
            if (!fromSensorSwitch) {
                // During a sensor switch the old sensor's end is not reported as a termination,
                // but the exception is still recorded and the activation still fails as expired.
                SensorTerminationReporter.Companion.reportExpired(context, alarmStore.getSettings(), sensor);
            } else {
                Logger2.debug("Trying to switch sensors so don't report as a termination");
            }
            AppUtils.recordSasException(context, SasExceptionType.EXPIRED, sasExceptionTimestamp);
            analytics.createEvent("sensor_expired").send();
            analytics.setUserProperty("active_sensor_type", "sensor_became_inactive");
            ignoreNfcTag(context, tag);
            App.appPreferences
                    .edit()
                    .putString("activation_in_progress_serial", "")
                    .apply();
            // Unlike the terminated and removed branches, expiry leaves the early-termination
            // value unchanged.
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_EXPIRED, e);
        } catch (final SensorTerminatedException e) {

            final SensorState sensorState = sensorController.getState();
            if (sensorState == SensorState.IN_WARMUP || sensorState == SensorState.READY) {
                Logger2.warn("Ignoring sensor terminated indication ");
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e); // this will ignore the tag reading
            }

            final Sensor<DateTime> sensor = sensorController.getCurrentSensor();
            AppUtils.recordSasException(context, SasExceptionType.TERMINATED, sasExceptionTimestamp);
            if (!fromSensorSwitch) {
                SensorTerminationReporter.Companion.reportTerminated(context, alarmStore.getSettings(), sensor, false, true);
            } else {
                Logger2.debug("Trying to switch sensors so don't report as a termination");
            }
            ignoreNfcTag(context, tag);
            App.appPreferences.edit().putString("activation_in_progress_serial", "").apply();
            // Termination is marked as early (1), the value activateSensor resets to 0 on the next
            // successful start.
            App.setEarlyTermination(context, 1);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_TERMINATED, e);

        } catch (final SensorRemovedException e) {

            final SensorState sensorState = sensorController.getState();
            if (sensorState == SensorState.IN_WARMUP || sensorState == SensorState.READY) {
                Logger2.warn("Ignoring sensor removed indication ");
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e); // this will ignore the tag reading
            }

            // A removed sensor is recorded and marked as early termination but, unlike expiry and
            // termination, is not reported through SensorTerminationReporter.
            AppUtils.recordSasException(context, SasExceptionType.REMOVED, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            App.appPreferences.edit().putString("activation_in_progress_serial", "").apply();
            App.setEarlyTermination(context, 1);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_REMOVED, e);

        } catch (final SensorAlreadyStartedException e) {
            // Already started is neither recorded as a library exception nor reported; the
            // in-progress serial is cleared so the next attempt starts fresh.
            ignoreNfcTag(context, tag);
            App.appPreferences.edit().putString("activation_in_progress_serial", "").apply();
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_ALREADY_STARTED, e);

        } catch (final SensorResponseCorruptException e) {
            AppUtils.recordSasException(context, SasExceptionType.RESPONSE_CORRUPT, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            App.appPreferences.edit().putString("activation_in_progress_serial", "").apply();
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_RESPONSE_CORRUPT, e);

        } catch (final SensorNotCompatibleException e) {
            ignoreNfcTag(context, tag);
            App.appPreferences.edit().putString("activation_in_progress_serial", "").apply();
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_NOT_COMPATIBLE, e);

        } catch (final SensorNotCompatibleVitaminCException e) {
            ignoreNfcTag(context, tag);
            App.appPreferences.edit().putString("activation_in_progress_serial", "").apply();
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_NOT_COMPATIBLE, e);

        } catch (final ActivationException e) {
            // This clause sits before the catch for Exception, so the already-started and expired
            // ActivationExceptions thrown in the try body keep their type and are not rewrapped as
            // SAS_UNEXPECTED.
            Logger2.error(e);
            throw e;
        } catch (Exception e) {
            // Any other failure clears the in-progress serial and becomes SAS_UNEXPECTED with the
            // cause attached. The tag is not muted here.
            Logger2.debug("Thrown error was %s", e.getMessage());
            App.appPreferences.edit().putString("activation_in_progress_serial", "").apply();
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_UNEXPECTED, e);

        }
    }

    /**
     * Runs the scan for the tag in the arguments. Without arguments it closes the scanner at once.
     * If the arguments hold no tag, or the fragment has no activity, it returns without closing.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Date theDate = new Date(System.currentTimeMillis());
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // The time is printed in UTC with millisecond precision, independent of the device
            // zone.
            Logger2.info("Process scan at : %s", DateTimeFormat.forPattern("HH:mm:ss.SSS").withZone(DateTimeZone.forTimeZone(tz)).print(theDate.getTime()));
            final Object t = getArguments().get("Tag");
            if (t == null) {
                return;
            }
            final Tag tag = (Tag) t;
            Logger2.debug("%s ", tag);
            final androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                Logger2.info("[NFC][Sensor] Switch sensors? (%s), foreground dispatch? %s", switchController.switchSensorState, getArguments().getBoolean("IsForegroundDispatch"));
                final Context context = activity.getApplicationContext();
                final SensorController sensorController = sensorSupplier.get();

                // When the logout rule fires it has already opened the home screen, so no scan is
                // started for this tag.
                if (logoutAfterNewyuError(sensorController, false)) {
                    Logger2.debug("[NFC][Sensor] Attempting scan of new sensor after 10 days of error 20");
                } else {
                    progressDialog = ProgressDialog.show(activity, null, getString(R.string.scanSensor), true);
                    Logger2.debug("[NFC] Progress bar showing");
                    // activate or scan the tag off the main thread, then deliver the result on the main thread
                    final boolean fromSensorSwitch = switchController.switchSensorState;
                    // The state read only feeds the log lines below. Because subscribeOn is
                    // applied further down, this read and both sensor calls run on an IO thread.
                    final Single<SensorState> sensorSource = Single.fromCallable(sensorController::getState)
                            .doOnError(e -> Logger2.error(e, "[NFC] Reading the sensor state failed"));
                    final Single<SensorState> withTag = sensorSource
                            .doOnSuccess(state -> Logger2.debug("[NFC] Scanning %s with sensor state %s", tag, state));
                    final Single<SensorState> withArguments = withTag
                            .doOnSuccess(state -> Logger2.debug("[NFC] Foreground dispatch %s", getArguments().getBoolean("IsForegroundDispatch")));
                    // An ActivationException thrown here ends the chain as an error, so scanSensor
                    // is skipped and onScanError runs.
                    final Single<ActivationResult> activated = withArguments
                            .<ActivationResult>map(state -> activateSensor(context, tag, sensorController, fromSensorSwitch))
                            .doOnError(e -> Logger2.warn("[NFC] Activation failed: %s", e.getMessage()));
                    // A NONE result means activation was declined, so the tag is read as an
                    // already running sensor; any other result passes through unchanged.
                    final Single<ActivationResult> scanned = activated
                            .<ActivationResult>map(result -> result == ActivationResult.NONE ? scanSensor(context, tag, sensorController) : result)
                            .doOnError(e -> Logger2.warn("[NFC] Scan failed: %s", e.getMessage()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    // Placed after observeOn, so the dialog is dismissed on the main thread when a
                    // result or error arrives.
                    final Single<ActivationResult> dialogClosed = scanned.doFinally(progressDialog::dismiss);
                    final Single<ActivationResult> finished = dialogClosed
                            .doFinally(() -> Logger2.debug("[NFC] Sensor state after the scan: %s", sensorController.getState()));
                    // Success and error go to separate handlers on the main thread; exactly one of
                    // them runs for a scan that is not disposed.
                    final ConsumerSingleObserver<ActivationResult> observer = new ConsumerSingleObserver<>(
                            result -> onScanResult(activity, sensorController, context, result),
                            error -> onScanError(activity, sensorController, context, error));
                    finished.subscribe(observer);
                    // Registered with disposables, so the dispose() call in onDetach cancels a scan
                    // still in flight.
                    disposables.add(observer);
                    Logger2.debug("[NFC][Sensor] Done processing scan");
                }

            }
        } else {
            // No arguments means there is no tag to process, so the scanner is closed immediately.
            closeScanner();
        }

    }

    /**
     * Logs the user out once a stored error stamp is at least ten days old and no sensor is
     * running. The sensor check is skipped when fromSensorSwitch is true. It returns true only
     * after logging out and opening home. onCreate always passes false.
     */
    public final boolean logoutAfterNewyuError(
            final SensorController sensorController,
            final boolean fromSensorSwitch) {

        final long errorStamp = App.appPreferences.getLong("last_newyu_error_stamp", 0L);
        final long currentStamp = System.currentTimeMillis();

        // A stamp of 0 means no error is pending; the logout path writes 0 back, so a second call
        // returns here.
        if (errorStamp == 0L) {
            Logger2.info("Not in E2E remediation mode, continue");
            return false;
        }
        final long tenDays = 24 * 60 * 60 * 1000; // ms in 24 hours
        // The window is ten times 86,400,000 ms, or 864,000,000 ms. With a stamp at T, a call at T
        // plus 9 days returns false, and a call at T plus 11 days goes on to the sensor check.
        if ((errorStamp + (tenDays * 10)) > currentStamp) {
            Logger2.info("Still inside 10 day window, continue");
            return false;
        }

        // never log out user if they have an active sensor
        // unless they are switching sensors
        if (!fromSensorSwitch) {
            // Any state other than ENDED or NONE counts as an active sensor and blocks the logout.
            final SensorState sensorState = sensorController.getState();
            if ((sensorState != SensorState.ENDED) && (sensorState != SensorState.NONE)) {
                Logger2.info("Active sensor, no forced logout %s", sensorState);
                return false;
            }
        }

        Logger2.debug("10 days of error 20 and no active sensor, log user out.");

        // The error stamp is reset and a report flag is set in one editor before the account is
        // cleared.
        final SharedPreferences.Editor edit = App.appPreferences.edit();
        edit.putBoolean("report_newyu_auth", true);
        edit.putLong("last_newyu_error_stamp", 0L);
        edit.apply();

        final App app = this.app;
        // The user id, saved account and stored user token are all cleared; the token is removed
        // through the editor obtained with true, and only if that editor and its remove result are
        // not null.
        App.userId = null;
        AppUtils.saveAccount(app, null);
        final SharedPreferences.Editor editor = PreferenceEditors.getEditor(app, true);
        if (editor != null) {
            SharedPreferences.Editor cleared = editor.remove("KEY_USER_TOKEN");
            if (cleared != null) {
                cleared.apply();
            }
        }

        // Home is opened through the activity, so the fragment's startActivity override, and its
        // self-removal, is not involved.
        this.openHome();
        return true;
    }

    /**
     * getActivity is not checked, so this must be called while the fragment is attached.
     */
    public final void openHome() {
        getActivity().startActivity(HomeActivity.getStartIntent(getActivity()));
    }

    /**
     * Ends the scan UI to match the host. A dedicated NFC scan activity is finished, and on the
     * home screen the screen is refreshed. The fragment is removed in either case.
     */
    public final void closeScanner() {
        final Activity activity = getActivity();
        if (activity instanceof NFCScanActivity) {
            activity.finish();
        }
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).updateScreen();
        }
        final androidx.fragment.app.FragmentManager fm = isAdded() ? getParentFragmentManager() : null;
        if (fm != null) {
            final androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Reads a running sensor from the tag while holding the scan wake lock. It feeds the real-time
     * reading to the alarm scheduler and classifies it. The result is SCAN_ALARM, SCAN_NORMAL or
     * SCAN_OK. Every failure becomes an ActivationException mapped from the library exception, and
     * the finally block releases the lock on all paths.
     */
    public final ActivationResult scanSensor(final Context context,
            final Tag tag, final SensorController sensorController) {
        // reads the sensor on the tag through the sensor library

        final long sasExceptionTimestamp = Clock.now().getTime();
        try {

            Logger2.debug("Acquired wakelock");
            // Acquired inside the try, so the finally block below releases it even if the read
            // throws.
            App.scanWakeLock.acquire();
            final Sensor<DateTime> sensor = sensorController.scanSensor(tag);
            ignoreNfcTag(context, tag);
            final String serialNumberFromNewScannedSensor = sensor.getSerialNumber();
            final String sensorVersionDetected;
            if (serialNumberFromNewScannedSensor != null) {
                if (serialNumberFromNewScannedSensor.startsWith("3")) {
                    sensorVersionDetected = "FSL2";
                } else if (serialNumberFromNewScannedSensor.startsWith("0")) {
                    sensorVersionDetected = "FSL1";
                } else {
                    sensorVersionDetected = "unknown";
                }
            } else {
                sensorVersionDetected = "unknown";
            }

            final boolean notEarlyJoined = alarmManager.isNotLateJoin();
            analytics.setUserProperty("active_sensor_type", sensorVersionDetected);
            analytics.setUserProperty("late_join", Boolean.toString(notEarlyJoined));

            Logger2.info("user_property_late_join = " + notEarlyJoined + " reported to firebase analytics");

            if (notEarlyJoined) {
                analytics.setUserProperty("signal_state", "null");
            }

            // Reading a sensor other than the current one is reported as already started, and no
            // reading is taken from it.
            if (!sensor.equals(sensorController.getCurrentSensor())) {
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_ALREADY_STARTED);
            }

            // A null reading still records a successful scan below, and the method then returns
            // SCAN_ALARM.
            final RealTimeGlucose<DateTime> realtimeGlucoseValue = sensorController
                    .getLatestRealTimeGlucoseReading(sensor);
            if (realtimeGlucoseValue != null) {
                // the new reading goes to the alarm engine
                alarmStore.scheduler.update(AlarmsManager.currentTime(), new GlucoseStateCalculator.GlucoseInformation(
                        realtimeGlucoseValue, App.appComponent.glucoseUnitProvider.get(), realtimeGlucoseValue.getTrendArrow()));
            }
            // SasExceptionType.NONE marks this attempt as free of library exceptions, with the
            // same start timestamp the failure branches use.
            AppUtils.recordSasException(context, SasExceptionType.NONE, sasExceptionTimestamp);
            // Any alarm other than GLUCOSE_OK gives SCAN_ALARM without classification. Only an OK
            // reading is classified against the thresholds and target range.
            if (realtimeGlucoseValue == null) {
                Logger2.error("Missing realtime reading");
            } else if (realtimeGlucoseValue.getAlarm() != Alarm.GLUCOSE_OK) {
                Logger2.debug("[NFC] Sensor %s scanned, alarm %s", sensor.getSerialNumber(), realtimeGlucoseValue.getAlarm().name());
                return ActivationResult.SCAN_ALARM;
            } else {
                Logger2.debug("[NFC] Sensor %s scanned, no alarms", sensor.getSerialNumber());
                final ValueRange<Float> glucoseThreshold = glucoseThresholds.get();
                GlucoseRange alert = GlucoseRange.classify(
                        realtimeGlucoseValue.getGlucoseValue(), glucoseThreshold, targetRangeSupplier.get());
                final AnalyticsEvent scanEvent = analytics.createEvent("scan_results_in_glucose_reading");
                if (scanEvent != null) {
                    scanEvent.send();
                }
                // Only a NORMAL class gives SCAN_NORMAL; every other class gives SCAN_OK.
                return alert == GlucoseRange.NORMAL
                        ? ActivationResult.SCAN_NORMAL
                        : ActivationResult.SCAN_OK;
            }
        } catch (final SensorNotActiveException e) {
            // A sensor that is not active is recorded and the tag muted; onScanError shows the
            // matching dialog.
            AppUtils.recordSasException(context, SasExceptionType.NOT_ACTIVE, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_NOT_ACTIVE, e);
        } catch (final SensorRfTransmissionErrorException e) {
            // As in activateSensor, a transmission error is not recorded and the tag is not muted,
            // so the next tap is processed right away.
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e);
        } catch (final SensorExpiredException e) {

            final Sensor<DateTime> sensor = sensorController.getCurrentSensor();
            // In a plain scan, expiry is honored only once the controller itself reports ENDED.
            // This is a stricter check than in activateSensor, which downgrades the signal only in
            // warm-up or ready.
            if (sensorController.getState() != SensorState.ENDED) {
                Logger2.warn("Ignoring sensor expired indication ");
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e); // this will ignore the tag reading
            }

            SensorTerminationReporter.Companion.reportExpired(context, alarmStore.getSettings(), sensor);
            analytics.createEvent("sensor_expired").send();
            analytics.setUserProperty("active_sensor_type", "sensor_became_inactive");
            AppUtils.recordSasException(context, SasExceptionType.EXPIRED, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_EXPIRED, e);
        } catch (final SensorTerminatedException e) {

            // As with expiry, termination is accepted only in state ENDED; it is then reported,
            // recorded and marked as early termination.
            if (sensorController.getState() != SensorState.ENDED) {
                Logger2.warn("Ignoring sensor terminated indication ");
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e); // this will ignore the tag reading
            }

            final Sensor<DateTime> sensor = sensorController.getCurrentSensor();
            SensorTerminationReporter.Companion.reportTerminated(context, alarmStore.getSettings(), sensor, false, true);
            AppUtils.recordSasException(context, SasExceptionType.TERMINATED, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            App.setEarlyTermination(context, 1);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_TERMINATED, e);
        } catch (final SensorResponseCorruptException e) {
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_RESPONSE_CORRUPT, e);
        } catch (final SensorInWarmupException e) {
            ignoreNfcTag(context, tag);
            // The sensor carried by the warm-up exception is checked against the controller's
            // selection history before the warm-up is reported.
            final Sensor sensor = e.getSensor();
            if (sensorController.getSelectionCount(sensor) != 0 && !sensor.equals(sensorController.getCurrentSensor())) {
                // a warming up sensor that was selected before but is not the current one
                // is reported as already started
                AppUtils.recordSasException(context, SasExceptionType.ALREADY_STARTED, sasExceptionTimestamp);
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_ALREADY_STARTED);
            }
            AppUtils.recordSasException(context, SasExceptionType.IN_WARMUP, sasExceptionTimestamp);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_IN_WARMUP, e);
        } catch (final SensorTemperatureTooHighException e) {
            // Both temperature limits are recorded with their own exception types and mapped to
            // the separate hot and cold dialogs.
            AppUtils.recordSasException(context, SasExceptionType.TEMP_HIGH, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_HOT, e);
        } catch (final SensorTemperatureTooLowException e) {
            AppUtils.recordSasException(context, SasExceptionType.TEMP_LOW, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_COLD, e);
        } catch (final SensorTemporaryProblemException e) {
            AppUtils.recordSasException(context, SasExceptionType.TEMPORARY_PROBLEM, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_TEMPORARY_PROBLEM, e);
        } catch (final SensorInsertionFailureException e) {
            AppUtils.recordSasException(context, SasExceptionType.INSERTION_FAILURE, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_INSERTION_FAILURE, e);
        } catch (final SensorRemovedException e) {

            // A removal is honored only in state ENDED; otherwise it is downgraded to a
            // transmission error.
            if (sensorController.getState() != SensorState.ENDED) {
                Logger2.warn("Ignoring sensor removed indication ");
                throw new ActivationException(
                        ActivationException.ActivationErrorType.SAS_SENSOR_TRANSMISSION_ERROR, e);
            }

            AppUtils.recordSasException(context, SasExceptionType.REMOVED, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            App.setEarlyTermination(context, 1);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_REMOVED, e);
        } catch (final SensorNotCompatibleException e) {
            AppUtils.recordSasException(context, SasExceptionType.NOT_COMPATIBLE, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_NOT_COMPATIBLE, e);
        } catch (final SensorNotCompatibleVitaminCException e) {
            AppUtils.recordSasException(context, SasExceptionType.NOT_COMPATIBLE, sasExceptionTimestamp);
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_NOT_COMPATIBLE, e);
        } catch (final SensorEarlyAttenuationException e) {
            // Early attenuation is recorded with the wait time the library gives, in milliseconds,
            // so it can be kept with the exception.
            AppUtils.recordSasExceptionWithWait(
                    context,
                    SasExceptionType.EARLY_ATTENUATION,
                    sasExceptionTimestamp,
                    e.getTimeToWaitInMilliseconds());
            ignoreNfcTag(context, tag);
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_SENSOR_EARLY_ATTENUATION, e);
        } catch (final ActivationException e) {
            Logger2.error(e);
            throw e;
        } catch (final Exception e) {
            // Unexpected failures are logged at warning level here, whereas activateSensor logs
            // them at debug level and also clears the in-progress serial.
            Logger2.warn(e.getMessage());
            throw new ActivationException(
                    ActivationException.ActivationErrorType.SAS_UNEXPECTED, e);

        } finally {
            // Checking isHeld avoids releasing a lock that was never acquired, which happens if
            // acquire itself threw.
            if (App.scanWakeLock.isHeld()) {
                App.scanWakeLock.release();
            }
        }

        // Reached only when the reading was null, because every other path returns or throws
        // inside the try.
        return ActivationResult.SCAN_ALARM;
    }

    /**
     * A finished scan: a started sensor goes on to the vitamin C notice or the home screen (which
     * shows the warm-up); a reading closes the scanner, so the home screen shows it.
     */
    public final void onScanResult(final Activity activity, final SensorController sensorController,
            final Context context, final ActivationResult result) {
        Logger2.info("[NFC] Scan result %s, sensor state %s", result, sensorController.getState());
        // The scan flag is cleared for every finished scan, before the screen changes.
        App.nfcScanActive = false;
        if (result == ActivationResult.ACTIVATED || result == ActivationResult.ACTIVATED_OUR_SENSOR) {
            showVitaminCModalOrHome();
        } else {
            closeScanner();
        }
    }

    /**
     * A failed scan shows the dialog of its error type; ErrorDialogClickListener closes the scanner
     * when the dialog is dismissed.
     */
    public final void onScanError(final Activity activity, final SensorController sensorController,
            final Context context, final Throwable error) {
        // The throwable is mapped to an error type, which supplies the title, message and icon
        // resources of the dialog.
        final ActivationException.ActivationErrorType type = ActivationException.errorTypeOf(error);
        Logger2.warn("[NFC] Scan error %s", type);
        final int titleRes = type.titleRes();
        // The "OnErrorGoHome" argument, false when absent, is passed to the click listener to
        // choose what happens after the dialog closes.
        final boolean goHome = getArguments() != null && getArguments().getBoolean("OnErrorGoHome", false);
        final GenericDialog dialog = AlertDialogs.createDialogFromResIdsWithIcon(
                activity, titleRes, type.messageRes(false), type.iconRes(),
                new ErrorDialogClickListener(this, titleRes, goHome, context));
        // The previous error dialog on the host is dismissed before the new one replaces it, so
        // repeated failed taps leave only one. The cast requires the host to be a BaseActivity.
        DialogUtils.dismiss(((BaseActivity) activity).errorDialog, "dialogError");
        ((BaseActivity) activity).errorDialog = dialog.buildAlertDialog();
    }

    /**
     * A streaming-capable current sensor, on a device without vitamin C support, opens home with
     * the notice extra when the notice has not been shown. Otherwise it opens home directly.
     * getCurrentSensor must not be null here.
     */
    public final void showVitaminCModalOrHome() {
        if (sensorSupplier.get().getCurrentSensor().getStreamingAvailable() && !isVitaminCSupported && !vitaminCModalShown) {
            final androidx.fragment.app.FragmentActivity activity = getActivity();
            final Intent homeIntent = new Intent(activity, HomeActivity.class)
                    .putExtra("show_vitamin_c_modal", true)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(homeIntent);
        } else {
            this.openHome();
        }
    }

    /**
     * Shows the alarms-unavailable dialog with the given message resource; confirming it moves on
     * through showVitaminCModalOrHome.
     */
    public final void showAlarmsUnavailableDialog(final int titleId) {
        final GenericDialog dialogAlarmsUnavailable = AlertDialogs.createDialogFromResIdsWithIcon(
                getActivity(),
                R.string.alarms_unavailable_title,
                titleId,
                R.drawable.ic_stat_notify_unavailable_grey_red,
                (dialog, which) -> {
                    showVitaminCModalOrHome();
                    // The click callback returns Kotlin's Unit.
                    return kotlin.Unit.INSTANCE;
                });

        // The same single error-dialog slot on the host is reused, so this dialog replaces any
        // error dialog still showing.
        DialogUtils.dismiss(((BaseActivity) requireActivity()).errorDialog, "we only want one across multiple scans in a row");
        ((BaseActivity) requireActivity()).errorDialog = dialogAlarmsUnavailable.buildAlertDialog();
    }

    /**
     * True only when the current sensor's serial is not null and starts with "3", the same
     * first-character rule used for the analytics label.
     */
    public final boolean isFsl2Sensor() {
        final Sensor sensor = sensorSupplier.get().getCurrentSensor();
        final String serialNumberFromNewScannedSensor = sensor.getSerialNumber();
        return (serialNumberFromNewScannedSensor != null && serialNumberFromNewScannedSensor.startsWith("3"));
    }
}
