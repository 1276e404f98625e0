/*
 * Settings screen for the signal-loss alarm. onCreate wires views and click listeners and seeds
 * the switch from the menu item passed in the intent. onResume then reloads the enabled flag and
 * sound index from AlarmsManager.settings, shows the tone name and copies the name and index back
 * onto the menu item for the sound picker. enableAlarm and disableAlarm keep the switch, the
 * visibility of the sound section and menuItem.alarmStatus together.
 */
package com.torvodor.app.ui.alarm.activity;

import android.app.AlarmManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre.app.es.R;

import unnamed.AlarmClickListener;
import unnamed.AlarmMenuItemViewModel;
import unnamed.ActivityComponent;
import unnamed.ActivityComponentImpl;
import unnamed.BaseActivity;
import unnamed.AppPreferences;
import unnamed.ClickListenerWrapper;
import unnamed.SignalSoundClickListener;

public class AlarmSignalLossSettingsActivity extends BaseActivity {

    public ConstraintLayout signalActionLayout;
    public SwitchCompat signalSwitch;
    public TextView toneText;
    public LinearLayout setupSoundLayout;
    public LinearLayout setupDndLayout;
    public ConstraintLayout signalOnOffLayout;


    public TextView soundsText;
    public TextView dndOverrideText;

    public AlarmMenuItemViewModel menuItem;
    /**
     * Taken from the same provider as the base-class alarmsManager in injectComponent.
     */
    public com.torvodor.app.core.alarms.AlarmsManager alarmSettings;

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Copies each dependency out of the component; only alarmSettings is specific to this screen.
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
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_loss_alarm_settings);
        setupToolbar();

        signalActionLayout = findViewById(R.id.alarmSignalActionView);
        signalSwitch = findViewById(R.id.signalOnOffSwitch);
        toneText = findViewById(R.id.alarmToneTextView);
        soundsText = findViewById(R.id.sounds);
        dndOverrideText = findViewById(R.id.dnd_override);
        setupSoundLayout = findViewById(R.id.setupSoundAction);
        setupDndLayout = findViewById(R.id.setupDndOverride);
        signalOnOffLayout = findViewById(R.id.signalOnOffAction);

        setupSoundLayout.setOnClickListener(new SignalSoundClickListener(2, this));
        setupDndLayout.setOnClickListener(new ClickListenerWrapper(3, this));

        signalOnOffLayout.setOnClickListener(new AlarmClickListener(3, this));

        soundsText.setTypeface(null, Typeface.BOLD);
        dndOverrideText.setTypeface(null, Typeface.BOLD);

        // Required, because both onCreate and onResume dereference menuItem without a null check.
        menuItem = getIntent().getParcelableExtra("MenuItem");
        setTitle(getString(R.string.alarm_signal_loss));
        // Only a first state: onResume runs after onCreate and resets the switch from the stored
        // setting, so the stored value is what the user sees.
        signalSwitch.setChecked(menuItem.alarmStatus);
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String itemTitle = menuItem.resolveMenuName(this);

        // Forwards the result along with the title of the alarm being edited.
        AppPreferences.Companion.onStoragePermissionResult(this, requestCode, grantResults, getPackageName(), itemTitle);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Re-read on every resume, so a change saved on another screen is reflected when this one
        // returns.
        boolean signalOn = com.torvodor.app.core.alarms.AlarmsManager.settings.signalLossEnabled;

        if (signalOn)
            enableAlarm();
        else
            disableAlarm();

        int soundIndex = com.torvodor.app.core.alarms.AlarmsManager.settings.signalLossSoundIndex;
        // The stored index is used directly as an array index, so it must fall within
        // alarmNameResIds.
        String alarmTone = getString(alarmNameResIds[soundIndex]);

        // The tone name is shown here and also kept on the menu item so the sound picker
        // can preselect it.
        toneText.setText(alarmTone);
        menuItem.previousSound = alarmTone;
        menuItem.previousSoundIndex = soundIndex;
    }

    /**
     * Changes only the UI and menuItem.alarmStatus; nothing is written to AlarmsManager here.
     */
    public final void disableAlarm() {
        signalSwitch.setChecked(false);
        signalSwitch.setText(getString(R.string.alarm_config_off));
        signalSwitch.setTextColor(getResources().getColor(R.color.gray_medium, getTheme()));
        signalActionLayout.setVisibility(View.GONE);
        menuItem.alarmStatus = false;
    }

    /**
     * Shows the section again with the accent-colored switch and records true on the menu item.
     */
    public final void enableAlarm() {
        signalSwitch.setChecked(true);
        signalSwitch.setText(getString(R.string.alarm_config_on));
        signalSwitch.setTextColor(getResources().getColor(R.color.theme_primary_text_accent, getTheme()));
        signalActionLayout.setVisibility(View.VISIBLE);
        menuItem.alarmStatus = true;
    }
}
