/*
 * Base activity that keeps alarm-related state in step with the screen. It registers itself as an
 * AlarmsManager listener from onCreate to onDestroy. On each resume it writes the
 * Bluetooth-connect permission and the notification-enabled flag into the shared static
 * AlarmsManager.state and updates the scheduler. showAlarmsUnavailableDialog chooses a dialog from
 * the sensor's alarms availability and stores it with that availability in pendingDialog, and
 * onDestroy dismisses it. alarmsController must be set before onCreate reaches the listener
 * registration, or that line throws NullPointerException.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.ui.common.BaseActivity;

import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public abstract class AlarmsStateAwareActivity extends BaseActivity implements AlarmsManager.Listener {
    public AlarmsManager alarmsController;
    public BleController bleController;
    public AlarmsPresenter presenter;
    /**
     * Set to true by showAlarmsUnavailableDialog. Its value, like dialogRequested's, is copied
     * into the presenter by value in onCreate, so later changes do not reach the presenter.
     */
    public boolean alarmsUnavailableShown;
    public boolean dialogRequested;

    /**
     * The dialog half may be null when the presenter has no context or activity, or when a case
     * builds nothing. The availability half records which state produced it.
     */
    public Pair<AlertDialog, AlarmsAvailability> pendingDialog;

    public AlarmsStateAwareActivity() {
        this.alarmsUnavailableShown = false;
        this.dialogRequested = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmsManager alarmsManager = this.alarmsController;
        // Added straight to the manager's list and removed in onDestroy. Without that removal the
        // manager would keep a reference to a destroyed activity.
        alarmsManager.listeners.add(this);
        // The two flags are read here, after construction and before any dialog request, so the
        // presenter normally receives false for both.
        this.presenter = new AlarmsPresenter(
                this,
                this,
                this.bleController,
                this.alarmsController,
                this.dialogRequested,
                this.alarmsUnavailableShown,
                AnalyticsScreen.ALARMS_SETTINGS_ACTIVITY,
                new PresenterListener(this)
        );
    }

    @Override
    public void onDestroy() {
        // The pending dialog is dismissed before the listener is removed and super.onDestroy runs,
        // so a shown dialog is not left attached to a finished activity. The pair and its dialog
        // are each null-checked because either may be absent.
        Pair<AlertDialog, AlarmsAvailability> accessibilityHost = this.pendingDialog;
        if (accessibilityHost != null) {
            AlertDialog dialog = accessibilityHost.getFirst();
            if (dialog != null) {
                DialogUtils.dismissSafely(dialog, "AlarmsStateAwareActivity::onDestroy()");
            }
        }
        AlarmsManager alarmsManager = this.alarmsController;
        alarmsManager.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only fragments implementing PausableFragment get the extra pause callback; other
        // fragments are skipped.
        List fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : (List<Fragment>) fragments) {
            if (fragment instanceof PausableFragment) {
                ((PausableFragment) fragment).onFragmentPause();
            }
        }
    }

    /**
     * Opens the system notification settings page for this package. NEW_TASK, NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that settings screen out of this app's back stack and out of
     * recents.
     */
    public final void openNotificationSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Logger2.logFormatted("StartingActvity: %s", intent);
        startActivity(intent);
    }

    /**
     * Replaces any earlier pair without dismissing its dialog. A null dialog still overwrites the
     * previous pair.
     */
    public final void setPendingDialog(AlertDialog alertDialog, AlarmsAvailability alarmsAvailability) {
        this.pendingDialog = new Pair<>(alertDialog, alarmsAvailability);
    }

    /**
     * Both flags are set before the status is read, so they become true even when nothing is
     * chosen. The method only builds and stores the dialog; showing it happens elsewhere. A null
     * sensor status, or a null availability, leaves pendingDialog unchanged.
     */
    public final void showAlarmsUnavailableDialog() {
        this.alarmsUnavailableShown = true;
        this.dialogRequested = true;
        Logger2.log("Alarm: showAlarmsUnavailableDialogAccordingToState");
        SensorStatus sensorStatus = this.alarmsController.getSensorStatus();
        AlarmsAvailability alarmsAvailability = sensorStatus != null ? sensorStatus.alarmsAvailability : null;
        if (alarmsAvailability != null) {
            Logger2.logFormatted("AlarmsAvailabilityStatus: %s", alarmsAvailability.toString());
            // The cases follow the declaration order of AlarmsAvailability, so reordering its
            // constants changes which dialog appears. Ordinal 0, ordinal 7 and any ordinal above
            // 11 have no case and leave pendingDialog as it was.
            switch (alarmsAvailability.ordinal()) {
                // Text comes from the presenter's context, while the dialog is attached to the
                // presenter's activity. A null context stores a null dialog.
                case 1: {
                    AlarmsPresenter unavailablePresenter = this.presenter;
                    Intrinsics.checkNotNullParameter(unavailablePresenter, "po");
                    AlertDialog unavailableDialog = null;
                    Context context = unavailablePresenter.context;
                    if (context != null) {
                        String title = context.getString(R.string.alarms_unavailable_title);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.alarms_unavailable_title)");
                        String msg2 = context.getString(R.string.alarms_unavailable_msg2);
                        Intrinsics.checkNotNullExpressionValue(msg2, "getString(R.string.alarms_unavailable_msg2)");
                        String msg3 = context.getString(R.string.alarms_unavailable_msg3);
                        Intrinsics.checkNotNullExpressionValue(msg3, "getString(R.string.alarms_unavailable_msg3)");
                        String msg4 = context.getString(R.string.alarms_unavailable_msg4);
                        Intrinsics.checkNotNullExpressionValue(msg4, "getString(R.string.alarms_unavailable_msg4)");
                        String msg6 = context.getString(R.string.alarms_unavailable_msg6);
                        Intrinsics.checkNotNullExpressionValue(msg6, "getString(R.string.alarms_unavailable_msg6)");
                        String sensorNotPresent = context.getString(R.string.sensorNotPresent);
                        Intrinsics.checkNotNullExpressionValue(sensorNotPresent, "getString(R.string.sensorNotPresent)");
                        // The result is msg2 as a heading line, followed by four lines each
                        // starting with a dash: msg3, msg4, msg6 and sensorNotPresent.
                        String message = String.format("%s\n– %s\n– %s\n– %s\n– %s\n",
                                Arrays.copyOf(new Object[]{msg2, msg3, msg4, msg6, sensorNotPresent}, 5));
                        Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
                        unavailableDialog = AlertDialogs.createAlertDialog(
                                unavailablePresenter.activity,
                                title,
                                message,
                                R.drawable.ic_stat_notify_unavailable_grey_red,
                                DialogButton.DEFAULT)
                                .buildAlertDialog();
                    }
                    setPendingDialog(unavailableDialog, alarmsAvailability);
                    return;
                }
                // A settings dialog whose action receives this activity, giving the user a path to
                // notification settings.
                case 2:
                    setPendingDialog(AlertDialogs.createSettingsDialog(
                            this,
                            getString(R.string.enable_notifications_title),
                            getString(R.string.enable_notifications_msg),
                            new OpenNotificationSettingsAction(0, this))
                            .buildAlertDialog(), alarmsAvailability);
                    return;
                // Single-button Bluetooth prompt built on the presenter's activity; with no
                // activity a null dialog is stored.
                case 3: {
                    AlarmsPresenter bluetoothPresenter = this.presenter;
                    Intrinsics.checkNotNullParameter(bluetoothPresenter, "po");
                    AlertDialog bluetoothDialog = null;
                    Activity activity = bluetoothPresenter.activity;
                    if (activity != null) {
                        String title = activity.getString(R.string.enable_bluetooth_title);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.enable_bluetooth_title)");
                        String message = activity.getString(R.string.enable_bluetooth_msg_2);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.enable_bluetooth_msg_2)");
                        bluetoothDialog = AlertDialogs.createSingleButtonDialog(activity, title, message, DialogUtils.DialogButton.INSTANCE).buildAlertDialog();
                    }
                    setPendingDialog(bluetoothDialog, alarmsAvailability);
                    return;
                }
                // Uses this activity directly, so unlike the presenter-based cases it never stores
                // a null dialog.
                case 4:
                    setPendingDialog(AlertDialogs.createSingleButtonDialog(
                            this,
                            getString(R.string.signal_loss_title),
                            getString(R.string.signal_loss_msg),
                            DialogButton.DEFAULT)
                            .buildAlertDialog(), alarmsAvailability);
                    return;
                // Same heading-plus-four-dashes layout as case 1. Here the bullets name the
                // disabled channel, lock-screen, sound and pop-up notification settings, and the
                // action targets sound settings.
                case 5:
                    setPendingDialog(AlertDialogs.createSettingsDialog(
                            this,
                            getString(R.string.alarms_unavailable_title),
                            String.format("%s\n– %s\n– %s\n– %s\n– %s\n",
                                    getString(R.string.alarms_unavailable_msg2),
                                    getString(R.string.channel_notifications_disabled),
                                    getString(R.string.lockScreenNotificationDisabled),
                                    getString(R.string.notificationSoundDisabled),
                                    getString(R.string.sound_popup_notifications_disabled)),
                            new SoundSettingsAction(0, this))
                            .buildAlertDialog(), alarmsAvailability);
                    return;
                // Besides storing the dialog, this case records the user property signal_state as
                // the four-letter text "null", not as a null value.
                case 6: {
                    AlarmsPresenter noSensorPresenter = this.presenter;
                    Intrinsics.checkNotNullParameter(noSensorPresenter, "po");
                    AlertDialog noSensorDialog = null;
                    Activity activity = noSensorPresenter.activity;
                    if (activity != null) {
                        String title = activity.getString(R.string.alarms_unavailable_title);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.alarms_unavailable_title)");
                        String message = activity.getString(R.string.noActiveSensor);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.noActiveSensor)");
                        noSensorDialog = AlertDialogs.createSingleButtonDialog(activity, title, message, DialogUtils.DialogButton.INSTANCE).buildAlertDialog();
                    }
                    setPendingDialog(noSensorDialog, alarmsAvailability);
                    this.analytics.setUserProperty("signal_state", "null");
                    return;
                }
                // Single-button prompt asking to turn sound on, built with
                // DialogUtils.DialogButton.INSTANCE rather than DialogButton.DEFAULT.
                case 8:
                    setPendingDialog(AlertDialogs.createSingleButtonDialog(
                            this,
                            getString(R.string.sounds_and_vibration_title),
                            getString(R.string.alarms_unavailable_turn_sound_on),
                            DialogUtils.DialogButton.INSTANCE)
                            .buildAlertDialog(), alarmsAvailability);
                    return;
                // The title names serious-low alarms and the message asks for Do Not Disturb
                // changes; the action object receives this activity.
                case 9:
                    setPendingDialog(AlertDialogs.createSettingsDialog(
                            this,
                            getString(R.string.alarms_unavailable_serious_low),
                            getString(R.string.dnd_adjust_settings),
                            new DndSettingsAction(this, 0))
                            .buildAlertDialog(), alarmsAvailability);
                    return;
                // The location-rationale flag is written first, whatever follows. apply() saves it
                // asynchronously, and a null editor skips the write.
                case 10:
                    SharedPreferences.Editor appPreferencesEditor = PreferenceEditors.getEditor(this, false);
                    if (appPreferencesEditor != null) {
                        appPreferencesEditor.putBoolean("should_show_request_location_permission_rationale", true);
                        appPreferencesEditor.apply();
                    }
                    AlarmsPresenter alarmsPresenter = this.presenter;
                    Intrinsics.checkNotNullParameter(alarmsPresenter, "po");
                    boolean isBatteryOptimizationOn = AppPreferences.Companion.isBatteryOptimized(alarmsPresenter.activity);
                    AlertDialog alertDialog = null;
                    // A dialog is built only while battery optimization is on. Otherwise a null
                    // dialog is stored, which still replaces any earlier pending pair.
                    if (isBatteryOptimizationOn) {
                        BatterySettingsCallback batterySettingsCallback = new BatterySettingsCallback(alarmsPresenter);
                        if (alarmsPresenter.activity != null) {
                            String string = alarmsPresenter.activity.getString(R.string.battery_optimization_on);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.battery_optimization_on)");
                            String turnOffText = alarmsPresenter.activity.getString(R.string.battery_optimization_turn_off);
                            Intrinsics.checkNotNullExpressionValue(turnOffText, "getString(R.string.battery_optimization_turn_off)");
                            alertDialog = AlertDialogs.createNextDialog(alarmsPresenter.activity, string, turnOffText, true, batterySettingsCallback).buildAlertDialog();
                        }
                    }
                    setPendingDialog(alertDialog, alarmsAvailability);
                    return;
                // Uses a confirm dialog with a Bluetooth-connect callback and a no-op dismiss
                // listener.
                case 11:
                    AlarmsPresenter bluetoothConnectPresenter = this.presenter;
                    Intrinsics.checkNotNullParameter(bluetoothConnectPresenter, "po");
                    AlertDialog bluetoothConnectDialog = null;
                    if (bluetoothConnectPresenter.activity != null) {
                        // The two message strings are joined with a blank line between them, for
                        // example "A" and "B" become "A\n\nB".
                        String format = String.format("%s\n\n%s",
                                Arrays.copyOf(new Object[]{
                                        bluetoothConnectPresenter.activity.getString(R.string.enable_bluetooth_connect_msg),
                                        bluetoothConnectPresenter.activity != null
                                                ? bluetoothConnectPresenter.activity.getString(R.string.enable_bluetooth_connect_msg2)
                                                : null
                                }, 2));
                        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                        String title = bluetoothConnectPresenter.activity != null ? bluetoothConnectPresenter.activity.getString(R.string.enable_bluetooth_connect_title) : null;
                        bluetoothConnectDialog = AlertDialogs.createConfirmDialog(
                                bluetoothConnectPresenter.activity,
                                title,
                                format,
                                true,
                                new BluetoothConnectCallback(bluetoothConnectPresenter),
                                DialogDismissListener.NO_OP)
                                .buildAlertDialog();
                    }
                    setPendingDialog(bluetoothConnectDialog, alarmsAvailability);
                    return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean bleConnectPermitted;
        boolean areNotificationsEnabled;
        boolean notificationsStateChanged = false;
        // From API 31, BLUETOOTH_CONNECT is a runtime permission; 0 is
        // PackageManager.PERMISSION_GRANTED. Below 31 no such check exists, so BLE is recorded as
        // permitted.
        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == 0) {
                bleConnectPermitted = true;
            } else {
                bleConnectPermitted = false;
            }
            Logger2.log(Intrinsics.stringPlus("BLE connect permission: ", bleConnectPermitted));
            AlarmsState alarmsState = AlarmsManager.state;
            alarmsState.blePermitted = bleConnectPermitted;
            // The scheduler is updated at the current time right after the BLE flag changes, so
            // its next decisions see the new permission.
            this.alarmsController.scheduler.update(AlarmsManager.currentTime(), null);
        } else {
            AlarmsState alarmsState = AlarmsManager.state;
            alarmsState.blePermitted = true;
            this.alarmsController.scheduler.update(AlarmsManager.currentTime(), null);
        }
        // refresh runs after the BLE update and before the notification check.
        this.alarmsController.refresh();
        AlarmsManager alarmsManager = this.alarmsController;
        // A fresh helper is built from the manager's app on every resume to read the current
        // system setting.
        NotificationHelper notificationHelper = new NotificationHelper(alarmsManager.app);
        areNotificationsEnabled = notificationHelper.getNotifier().areNotificationsEnabled();
        // The flag is set only when the live setting differs from the stored one. For example,
        // stored true and live false marks a change, while equal values leave it false.
        if (!areNotificationsEnabled && AlarmsManager.state.notificationsEnabled || areNotificationsEnabled && !AlarmsManager.state.notificationsEnabled) {
            notificationsStateChanged = true;
        }
        AlarmsState alarmsState = AlarmsManager.state;
        alarmsState.notificationsEnabled = areNotificationsEnabled;
        AlarmScheduler alarmScheduler = alarmsManager.scheduler;
        long now = AlarmsManager.currentTime();
        // As with the BLE flag, the scheduler is updated after the stored notification flag
        // changes.
        alarmScheduler.update(now, null);
        // Only a change in notification permission clears the schedule and rebuilds it from the
        // current time. An unchanged state keeps the existing schedule after the plain update.
        if (notificationsStateChanged) {
            AlarmScheduler rescheduler = alarmsManager.scheduler;
            long rescheduleTime = AlarmsManager.currentTime();
            rescheduler.reset();
            rescheduler.schedule(rescheduleTime);
        }
    }
}
