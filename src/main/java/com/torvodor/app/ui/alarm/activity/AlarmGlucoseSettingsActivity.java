/*
 * Settings screen for one glucose alarm, low or high, chosen by the title of the
 * AlarmMenuItemViewModel passed in the launching intent. onCreate wires views and click listeners
 * and sets the on/off switch from the static AlarmsManager.settings flags. onResume reads the
 * stored threshold and sound each time the screen returns and formats the threshold in the user's
 * glucose unit; it then writes the sound name and index back onto the menu item. enableAlarm and
 * disableAlarm keep the switch, the visibility of the action section and menuItem.alarmStatus in
 * step.
 */
package com.torvodor.app.ui.alarm.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.alarms.AlarmsManager;

import java.util.Locale;

import unnamed.AlarmClickListener;
import unnamed.AlarmMenuItemViewModel;
import unnamed.ActivityComponent;
import unnamed.ActivityComponentImpl;
import unnamed.BaseActivity;
import unnamed.AppPreferences;
import unnamed.ClickActionListener;
import unnamed.DialogUtils;
import unnamed.DndClickListener;
import unnamed.GlucoseUnit;
import unnamed.MutableValue;
import unnamed.ResetCallbackHolder;
import unnamed.SoundClickListener;
import unnamed.ThresholdKey;

public class AlarmGlucoseSettingsActivity extends BaseActivity {

    public TextView titleText;
    public TextView glucoseStateText;
    public ConstraintLayout alarmActionLayout;
    public SwitchCompat onOffSwitch;
    public TextView glucoseValueText;
    public TextView alarmToneText;
    public LinearLayout setupAlarmLayout;
    public LinearLayout setupSoundLayout;
    public LinearLayout setupDndLayout;

    public ConstraintLayout alarmOnOffLayout;

    public TextView soundsText;
    public TextView alarmText;
    public TextView dndOverrideText;

    /**
     * True only when the menu item's title equals the low-glucose string; every other title is
     * handled as the high alarm.
     */
    public boolean isLowAlarm;

    public AlarmMenuItemViewModel menuItem;

    public AlertDialog dialog;

    public GlucoseUnit glucoseUnit;
    public AlarmsManager alarmSettings;

    public MutableValue<Boolean> dndOverrideEnabled;

    public ResetCallbackHolder<GlucoseUnit> glucoseUnitProvider;

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Copies each dependency out of the component; alarmSettings and dndOverrideEnabled come from
     * the same providers as the base-class alarmsManager and dndOverrideSetting.
     */
    @Override
    public final void injectComponent(ActivityComponent activityComponent) {
        ActivityComponentImpl component = (ActivityComponentImpl) activityComponent;
        appConfig = component.appConfigProvider.get();
        userPreferences = component.userPreferencesProvider.get();
        clock = component.clockProvider.get();
        appContext = component.appContextProvider.get();
        sensorRepository = component.sensorRepositoryProvider.get();
        networkMonitor = component.networkMonitorProvider.get();
        startIntentProvider = component.startIntentProvider;
        navigatorProvider = component.navigatorProvider;
        dialogFactoryProvider = component.dialogFactoryProvider;
        dndOverrideSetting = component.dndOverrideEnabledProvider.get();
        unitProvider = component.glucoseUnitProvider;
        AlarmManager alarmManager = component.alarmManagerProvider.get();
        analytics = component.analyticsProvider.get();
        permissionChecker = component.permissionCheckerProvider.get();
        notificationHelper = component.notificationHelperProvider.get();
        alarmsManager = component.alarmsManagerProvider.get();
        alarmNotificationHelper = component.notificationHelperProvider.get();
        alarmSettings = component.alarmsManagerProvider.get();
        dndOverrideEnabled = component.dndOverrideEnabledProvider.get();
        glucoseUnitProvider = component.glucoseUnitProvider;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_glucose_settings);
        setupToolbar();

        titleText = findViewById(R.id.topText);
        alarmActionLayout = findViewById(R.id.alarmGlucoseActionView);
        onOffSwitch = findViewById(R.id.glucoseOnOffSwitch);
        glucoseValueText = findViewById(R.id.glucoseValueTextView);
        alarmToneText = findViewById(R.id.alarmToneTextView);
        glucoseStateText = findViewById(R.id.glucoseValueStateText);

        soundsText = findViewById(R.id.sounds);
        alarmText = findViewById(R.id.alarm);
        dndOverrideText = findViewById(R.id.dnd_override);
        setupAlarmLayout = findViewById(R.id.setupAlarmAction);
        setupSoundLayout = findViewById(R.id.setupSoundAction);
        setupDndLayout = findViewById(R.id.setupDndOverride);
        alarmOnOffLayout = findViewById(R.id.alarmOnOffAction);

        setupAlarmLayout.setOnClickListener(new AlarmClickListener(2, this));

        setupSoundLayout.setOnClickListener(new SoundClickListener(0, this));

        setupDndLayout.setOnClickListener(new DndClickListener(3, this));

        alarmOnOffLayout.setOnClickListener(new ClickActionListener(3, this));

        soundsText.setTypeface(null, Typeface.BOLD);
        alarmText.setTypeface(null, Typeface.BOLD);
        dndOverrideText.setTypeface(null, Typeface.BOLD);

        // Menu item passed in with the launching intent
        menuItem = getIntent().getParcelableExtra("MenuItem");

        String itemTitle = menuItem.resolveMenuName(this);
        isLowAlarm = itemTitle.equals(getString(R.string.alarm_low_glucose));

        int titleId = this.isLowAlarm ? R.string.alarm_low_glucose : R.string.alarm_high_glucose;
        setTitle(getString(titleId));
        titleText.setText(!isLowAlarm ? getString(R.string.alarm_high_glucose) : getString(R.string.alarm_low_glucose));
        glucoseStateText.setText(getResources().getString(isLowAlarm ? R.string.alarm_config_below : R.string.alarm_config_above));
        // Read once here and reused by every onResume, so a unit change made while this activity
        // exists shows only after it is recreated.
        glucoseUnit = this.glucoseUnitProvider.get();

        boolean alarmOn;
        if (isLowAlarm) {
            alarmOn = AlarmsManager.settings.lowGlucoseEnabled;
        } else {
            alarmOn = AlarmsManager.settings.highGlucoseEnabled;
        }
        // The switch and action section start from the stored enabled flag, not from
        // menuItem.alarmStatus; the chosen method then overwrites alarmStatus to match.
        if (alarmOn)
            enableAlarm();
        else
            disableAlarm();
    }

    @Override
    public final void onDestroy() {
        // Closes any dialog this screen opened before the activity is torn down.
        DialogUtils.dismissSafely(dialog, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Turns the alarm off in the UI only: it unchecks and grays the switch, hides the threshold
     * and sound section, and records false on the menu item. Nothing is written to AlarmsManager
     * here.
     */
    public final void disableAlarm() {
        onOffSwitch.setChecked(false);
        onOffSwitch.setText(getString(R.string.alarm_config_off));
        onOffSwitch.setTextColor(getResources().getColor(R.color.gray_medium, getTheme()));
        alarmActionLayout.setVisibility(View.GONE);
        menuItem.alarmStatus = false;
    }

    /**
     * Mirror of disableAlarm, using the accent color and showing the section.
     */
    public final void enableAlarm() {
        onOffSwitch.setChecked(true);
        onOffSwitch.setText(getString(R.string.alarm_config_on));
        alarmActionLayout.setVisibility(View.VISIBLE);
        onOffSwitch.setTextColor(getResources().getColor(R.color.theme_primary_text_accent, getTheme()));
        menuItem.alarmStatus = true;
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String itemTitle = menuItem.resolveMenuName(this);

        // The resolved title is handed over with the permission result, so the helper receives
        // which alarm this screen is editing.
        AppPreferences.Companion.onStoragePermissionResult(this, requestCode, grantResults, getPackageName(), itemTitle);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every return to the screen, so threshold and sound values saved elsewhere show
        // up without recreating the activity.
        boolean isMgPerDeciliter = glucoseUnit == GlucoseUnit.MG_PER_DECILITER;
        float alarmGlucoseValue = AlarmsManager.settings.lowValue;
        int soundIndex = AlarmsManager.settings.lowSoundIndex;
        // The stored sound index is used directly as an index into alarmNameResIds, so it must lie
        // within that array.
        String alarmSound = getString(alarmNameResIds[soundIndex]);

        if (!isLowAlarm) {
            alarmGlucoseValue = AlarmsManager.settings.highValue;
            soundIndex = AlarmsManager.settings.highSoundIndex;
            alarmSound = getString(alarmNameResIds[soundIndex]);
        }

        // A stored threshold of 0 counts as unset and falls back to the per-type default. Any
        // other value is rounded, e.g. 69.6 becomes 70 and 180.4 becomes 180.
        int glucoseValue = this.isLowAlarm ?
                ThresholdKey.LowAlarmDefaultThreshold.value :
                ThresholdKey.HighAlarmDefaultThreshold.value;

        if (alarmGlucoseValue != 0) {
            glucoseValue = Math.round(alarmGlucoseValue);
        }

        String alarmGlucose;
        // In mg/dL the value is shown as a whole number, e.g. "70 " plus the unit label. Any other
        // unit converts the rounded mg/dL value and shows one decimal place, formatted for the
        // device locale.
        if (isMgPerDeciliter) {
            alarmGlucose = String.format(Locale.getDefault(), "%d %s", glucoseValue, glucoseUnit.unitLabel(this));
        } else {
            double internalMmolValue = glucoseUnit.convertFromMgPerDeciliter(glucoseValue, null);
            alarmGlucose = String.format(Locale.getDefault(), "%.1f %s", internalMmolValue, glucoseUnit.unitLabel(this));
        }

        glucoseValueText.setText(alarmGlucose);
        alarmToneText.setText(alarmSound);

        // Kept on the menu item: AlarmSetupGlucoseSoundActivity reads previousSound and
        // previousSoundIndex from the MenuItem it receives, both to preselect a tone and as the
        // fallback when saving.
        menuItem.previousSound = alarmSound;
        menuItem.previousSoundIndex = soundIndex;
    }
}
