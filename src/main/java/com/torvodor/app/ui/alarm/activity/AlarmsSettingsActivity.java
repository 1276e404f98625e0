package com.torvodor.app.ui.alarm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.ui.HomeActivity;

import unnamed.AlarmMenuItemViewModel;
import unnamed.AlarmSettings;
import unnamed.AlarmsAvailability;
import unnamed.AlarmsStateAwareActivity;
import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.GlucoseStateCalculator;
import unnamed.GlucoseUnit;
import unnamed.ResetCallbackHolder;
import unnamed.SensorStatus;

/**
 * The glucose alarms: one row each for low, high and signal loss, showing whether it is on, that
 * opens its settings. When the alarms can't reach the user a dialog tells why. Opened with
 * extra_go_home (during the alarm setup), leaving it ends the setup and goes to the home screen.
 */
public class AlarmsSettingsActivity extends AlarmsStateAwareActivity {
    public static final String EXTRA_GO_HOME = "extra_go_home";

    public TextView lowAlarmState;
    public TextView highAlarmState;
    public TextView signalLossAlarmState;
    public ResetCallbackHolder<GlucoseUnit> glucoseUnitProvider;

    /** The availability whose dialog was shown last; its dialog is not shown again. */
    public AlarmsAvailability shownAvailability;

    public static Intent newIntent(Context context) {
        return new Intent(context, AlarmsSettingsActivity.class);
    }

    @Override
    public void applyTheme(AppComponent component) {
        alarmsController = component.alarmsManagerProvider.get();
        bleController = component.bleControllerProvider.get();
        analytics = component.analyticsProvider.get();
        glucoseUnitProvider = component.glucoseUnitProvider;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms_settings);
        setTitle(R.string.cgm_alarms);
        lowAlarmState = setUpRow(R.id.lowGlucoseAlarmRow, AlarmGlucoseSettingsActivity.class, R.string.alarm_low_glucose);
        highAlarmState = setUpRow(R.id.highGlucoseAlarmRow, AlarmGlucoseSettingsActivity.class, R.string.alarm_high_glucose);
        signalLossAlarmState = setUpRow(R.id.signalLossAlarmRow, AlarmSignalLossSettingsActivity.class, R.string.alarm_signal_loss);
    }

    /** Names the row after its alarm, makes it open the alarm's screen; gives its state view. */
    private TextView setUpRow(int rowId, Class<?> screen, int menuName) {
        View row = findViewById(rowId);
        ((TextView) row.findViewById(R.id.alarmTitle)).setText(menuName);
        row.setOnClickListener(v -> openAlarm(screen, menuName));
        return row.findViewById(R.id.alarmState);
    }

    @Override
    public void onResume() {
        super.onResume();
        showAlarmsState(alarmsController.getSensorStatus());
    }

    @Override
    public void onAlarmsChanged(SensorStatus status) {
        runOnUiThread(() -> showAlarmsState(status));
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(EXTRA_GO_HOME, false)) {
            // Leaving the alarm settings ends the alarm setup.
            AppSettings.setAlarmsPending(this, false);
            startActivity(HomeActivity.getStartIntent(this));
            finish();
            return;
        }
        super.onBackPressed();
    }

    /** Opens the settings of one alarm, handing it the alarm's row as its menu item. */
    public final void openAlarm(Class<?> screen, int menuName) {
        AlarmSettings settings = AlarmsManager.settings;
        boolean on;
        String level = null;
        int soundIndex;
        GlucoseUnit unit = glucoseUnitProvider.get();
        if (menuName == R.string.alarm_low_glucose) {
            on = settings.lowGlucoseEnabled;
            level = GlucoseStateCalculator.formatValue(settings.lowThreshold(), unit) + " " + unit.unitLabel(this);
            soundIndex = settings.lowSoundIndex;
        } else if (menuName == R.string.alarm_high_glucose) {
            on = settings.highGlucoseEnabled;
            level = GlucoseStateCalculator.formatValue(settings.highThreshold(), unit) + " " + unit.unitLabel(this);
            soundIndex = settings.highSoundIndex;
        } else {
            on = settings.signalLossEnabled;
            soundIndex = settings.signalLossSoundIndex;
        }
        String state = getString(on ? R.string.alarm_config_on : R.string.alarm_config_off);
        String sound = getString(alarmNameResIds[soundIndex]);
        AlarmMenuItemViewModel item = new AlarmMenuItemViewModel(menuName, on, state, level,
                alarmsController.getSensorStatus().isReady, sound, level, soundIndex, sound);
        startActivity(new Intent(this, screen).putExtra("MenuItem", item));
    }

    /** Shows each alarm's on/off state and, for a new reason the alarms can't reach the user, its dialog. */
    public final void showAlarmsState(SensorStatus status) {
        AlarmSettings settings = AlarmsManager.settings;
        lowAlarmState.setText(settings.lowGlucoseEnabled ? R.string.alarm_config_on : R.string.alarm_config_off);
        highAlarmState.setText(settings.highGlucoseEnabled ? R.string.alarm_config_on : R.string.alarm_config_off);
        signalLossAlarmState.setText(settings.signalLossEnabled ? R.string.alarm_config_on : R.string.alarm_config_off);

        AlarmsAvailability availability = status != null ? status.alarmsAvailability : null;
        if (availability == AlarmsAvailability.AVAILABLE) {
            shownAvailability = null;
        }
        if (availability == null || availability == AlarmsAvailability.AVAILABLE || availability == shownAvailability) {
            return;
        }
        shownAvailability = availability;
        // Builds and shows the dialog for this availability, if it has one.
        showAlarmsUnavailableDialog();
        AlertDialog dialog = pendingDialog != null && pendingDialog.getSecond() == availability ? pendingDialog.getFirst() : null;
        if (dialog != null) {
            dialog.setOnDismissListener(presenter.listener);
        }
    }
}
