/*
 * Drives the alarm settings screens under Robolectric the way a user would, starting each test
 * from the alarm list. The `open` helper taps a row, checks which screen was started and builds
 * that screen from the recorded intent, so the extras it was given are kept. Each test then taps
 * controls and checks both the screen's fields and the static `AlarmsManager.settings`, and some
 * also check the `alarm_settings` shared preferences. The Do Not Disturb test first sets up a
 * streaming sensor, Bluetooth and an alarm channel that may not bypass Do Not Disturb. It then
 * follows the list, the tutorial, the system access screen, the list again and finally home.
 */
package com.torvodor.app.ui.alarm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.ui.HomeActivity;
import com.torvodor.app.ui.help.DoNotDisturbTutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AlarmsAvailability;
import unnamed.AppPreferences;
import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsJobsTest {
    private App app;

    @Before
    public void setUp() {
        // The cast holds only if the test application is the app's own `App` class, which the
        // `App` fields used below rely on.
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** The alarm list, as the app opens it (AlarmsSettingsActivity.newIntent). */
    private AlarmsSettingsActivity alarmList() {
        // `setup()` runs create, start, resume and visible, so the list is fully on screen before
        // any row is tapped.
        return Robolectric.buildActivity(AlarmsSettingsActivity.class, AlarmsSettingsActivity.newIntent(app)).setup().get();
    }

    /** Taps a row of the screen and opens the screen it starts. */
    private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // The shadow records intents instead of launching them, and this call takes the oldest one
        // off the queue, so each tap must be read once before the next.
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails here if the row starts any screen other than the one expected, before trying to
        // build it.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The low alarm is switched on and its level picked; the high alarm switched on. */
    @Test
    public void lowAndHighAlarmSettingsAreStored() {
        AlarmsSettingsActivity list = alarmList();
        AlarmGlucoseSettingsActivity low = open(list, R.id.lowGlucoseAlarmRow, AlarmGlucoseSettingsActivity.class);
        // The defaults of a fresh install for the low alarm are off, 70 mg/dL and the app's own
        // tone.
        assertTrue(low.isLowAlarm);
        assertFalse(low.onOffSwitch.isChecked());
        assertEquals("70 mg/dL", low.glucoseValueText.getText().toString());
        assertEquals(app.getString(R.string.alarm_sound_app_tone), low.alarmToneText.getText().toString());

        low.findViewById(R.id.alarmOnOffAction).performClick();
        assertTrue(AlarmsManager.settings.lowGlucoseEnabled);
        assertEquals(View.VISIBLE, low.alarmActionLayout.getVisibility());
        // The first glucose alarm switched on brings the signal loss alarm on too, and says so.
        assertTrue(AlarmsManager.settings.signalLossEnabled);
        // Switching the alarm on does not turn on the Do Not Disturb override by itself.
        assertFalse(App.appComponent.dndOverrideEnabledProvider.get().get());
        assertTrue(low.dialog.isShowing());
        // Dismissed so that the dialog held in `low.dialog` after the next tap is the level
        // picker.
        low.dialog.dismiss();

        low.findViewById(R.id.setupAlarmAction).performClick();
        AlertDialog picker = low.dialog;
        ((NumberPicker) shadowOf(picker).getView()).setValue(20);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK button before the stored value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(80f, AlarmsManager.settings.lowValue, 0f);
        // The 0f fallback makes this fail if the value was kept only in memory and never written
        // to preferences.
        assertEquals(80f, app.getSharedPreferences("alarm_settings", 0).getFloat("low_value", 0f), 0f);

        AlarmGlucoseSettingsActivity high = open(list, R.id.highGlucoseAlarmRow, AlarmGlucoseSettingsActivity.class);
        assertFalse(high.isLowAlarm);
        high.findViewById(R.id.alarmOnOffAction).performClick();
        assertTrue(AlarmsManager.settings.highGlucoseEnabled);
        // A second tap switches the alarm off again.
        high.findViewById(R.id.alarmOnOffAction).performClick();
        assertFalse(AlarmsManager.settings.highGlucoseEnabled);
        // Switching a glucose alarm off does not take the signal loss alarm down with it.
        assertTrue(AlarmsManager.settings.signalLossEnabled);

        // Called directly so the list refreshes its row labels without being rebuilt.
        list.onResume();
        assertEquals(app.getString(R.string.alarm_config_on), ((TextView) list.findViewById(R.id.lowGlucoseAlarmRow).findViewById(R.id.alarmState)).getText().toString());
    }

    /** The signal loss alarm is switched on and off from its own screen. */
    @Test
    public void signalLossAlarmIsSwitchedOnAndOff() {
        AlarmSignalLossSettingsActivity signal = open(alarmList(), R.id.signalLossAlarmRow, AlarmSignalLossSettingsActivity.class);
        assertFalse(signal.signalSwitch.isChecked());
        assertEquals(app.getString(R.string.alarm_sound_app_tone), signal.toneText.getText().toString());
        // The action layout is hidden while the alarm is off and is shown once it is switched on.
        assertEquals(View.GONE, signal.signalActionLayout.getVisibility());

        signal.findViewById(R.id.signalOnOffAction).performClick();
        assertTrue(AlarmsManager.settings.signalLossEnabled);
        // With a false fallback, this passes only if the switch wrote the key to preferences.
        assertTrue(app.getSharedPreferences("alarm_settings", 0).getBoolean("signal_loss_enabled", false));
        assertEquals(View.VISIBLE, signal.signalActionLayout.getVisibility());

        signal.findViewById(R.id.signalOnOffAction).performClick();
        assertFalse(AlarmsManager.settings.signalLossEnabled);
    }

    /** A sound is picked for the low alarm: tapping it previews it, Save stores it. */
    @Test
    public void alarmSoundIsPreviewedAndSaved() {
        AlarmGlucoseSettingsActivity low = open(alarmList(), R.id.lowGlucoseAlarmRow, AlarmGlucoseSettingsActivity.class);
        AlarmSetupGlucoseSoundActivity sounds = open(low, R.id.setupSoundAction, AlarmSetupGlucoseSoundActivity.class);
        // The phone's default notification sound, which the second choice previews.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView list = sounds.soundList;
        // Without measure and layout the RecyclerView makes no view holders, and
        // `findViewHolderForAdapterPosition` would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // There are two sound choices, and index 0 is selected when the screen opens.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, sounds.selectedIndex);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, sounds.selectedSound.index);
        // A preview ringtone exists once the second choice is tapped.
        assertNotNull(sounds.ringtone);

        sounds.findViewById(R.id.soundSaveButton).performClick();
        assertTrue(sounds.isFinishing());
        assertEquals(1, AlarmsManager.settings.lowSoundIndex);
        // Saving from the low alarm's sound screen changes only the low alarm's sound; the high
        // alarm keeps index 0.
        assertEquals(0, AlarmsManager.settings.highSoundIndex);
    }

    /**
     * While the serious low alarm may not break through Do Not Disturb, the alarm list says so;
     * its settings button opens the tutorial, which asks for the access and then goes on with the
     * alarm set-up; leaving that ends the set-up at the home screen.
     */
    @Test
    public void doNotDisturbTutorialAsksForAccessAndGoesOnWithTheSetUp() {
        // A streaming sensor, bluetooth on and allowed, the serious low channel the app asked for.
        App.appPreferences.edit().putBoolean("app_sensor_streaming", true).apply();
        App.updateStreamingState(app, true, true, false);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The broadcast lets the app's receivers see Bluetooth as on, and idling the looper
        // delivers it.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Without the user's leave the system does not let the channel break through Do Not Disturb.
        NotificationChannel seriousLow = AppPreferences.Companion.fixedLowGlucoseChannel(app);
        seriousLow.setBypassDnd(false);
        notifications.createNotificationChannel(seriousLow);

        AlarmsSettingsActivity list = alarmList();
        // The channel that may not bypass Do Not Disturb is what makes the list report
        // `DND_OVERRIDE_DISABLED`.
        assertEquals(AlarmsAvailability.DND_OVERRIDE_DISABLED, list.shownAvailability);
        // The first dialog waiting on the list is the one telling about Do Not Disturb.
        AlertDialog dialog = list.pendingDialog.getFirst();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_alertDialog_accept).performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(DoNotDisturbTutorialActivity.class.getName(), started.getComponent().getClassName());
        DoNotDisturbTutorialActivity tutorial = Robolectric.buildActivity(DoNotDisturbTutorialActivity.class, started).setup().get();
        tutorial.findViewById(R.id.dnd_tutorial_button_next).performClick();
        // The tutorial opens the system notification policy screen for a result rather than as a
        // plain start.
        ShadowActivity.IntentForResult access = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, access.intent.getAction());

        // Stands for the user coming back from the system screen having granted access.
        shadowOf(tutorial).receiveResult(access.intent, Activity.RESULT_OK, null);
        // The errors channel exists once the tutorial has handled the result.
        assertNotNull(notifications.getNotificationChannel("errorsChannelId"));
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(AlarmsSettingsActivity.class.getName(), next.getComponent().getClassName());
        // This extra sends the user home when they leave the reopened list.
        assertTrue(next.getBooleanExtra(AlarmsSettingsActivity.EXTRA_GO_HOME, false));

        AlarmsSettingsActivity setup = Robolectric.buildActivity(AlarmsSettingsActivity.class, next).setup().get();
        setup.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        // The true fallback means this passes only if the pending-alarms flag was written as
        // false.
        assertFalse(App.appPreferences.getBoolean(AppSettings.KEY_ALARMS_PENDING, true));
    }
}
