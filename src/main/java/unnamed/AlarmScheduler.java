package unnamed;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmStateMachine;
import com.torvodor.app.core.alarms.AlarmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The alarm engine's checks. Each update works out, from the latest streaming reading, the alarm
 * settings and what the phone allows, which alarm conditions hold, and hands them to the
 * {@link AlarmStateMachine}:
 * serious low below ThresholdKey.FixedLowAlarmThreshold (when in use), low below the low threshold
 * (while no serious low), high above the high threshold, signal loss when no reading came for
 * {@link #SIGNAL_LOSS_MILLIS}, alarms unavailable while bluetooth or its permission is off.
 * A check is planned for the moment the signal would count as lost.
 */
public class AlarmScheduler {
    public static final long SIGNAL_LOSS_MILLIS = TimeUnit.MINUTES.toMillis(20);

    private final AlarmsManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            update(AlarmsManager.currentTime(), null);
        }
    };

    /** The latest streaming reading, null before the first. */
    public volatile GlucoseStateCalculator.GlucoseInformation lastReading;
    /** When the latest reading came, 0 before the first. */
    public volatile long lastReadingTime;

    public AlarmScheduler(AlarmsManager manager) {
        this.manager = manager;
    }

    /** Checks the alarms at now; reading, when not null, is a new streaming reading. */
    public void update(long now, GlucoseStateCalculator.GlucoseInformation reading) {
        if (reading != null) {
            lastReading = reading;
            lastReadingTime = now;
        }
        AlarmSettings settings = AlarmsManager.settings;
        AlarmStateMachine machine = manager.alarmStateMachine;
        AlarmsAvailability availability = availability(now, settings);
        // Channel settings that keep an alarm quiet are reported, but the alarm is still posted.
        boolean canAlarm = availability == AlarmsAvailability.AVAILABLE
                || availability == AlarmsAvailability.CHANNEL_SETTINGS_DISABLED
                || availability == AlarmsAvailability.SOUND_IS_OFF
                || availability == AlarmsAvailability.DND_OVERRIDE_DISABLED;
        boolean fresh = lastReading != null && now - lastReadingTime < SIGNAL_LOSS_MILLIS;

        double value = lastReading != null ? lastReading.sensorGlucose.getGlucoseValue() : Double.NaN;
        boolean seriousLow = canAlarm && fresh && AlarmSettings.isFixedLowEnabled(manager.app)
                && value < ThresholdKey.FixedLowAlarmThreshold.value;
        boolean low = canAlarm && fresh && settings.lowGlucoseEnabled && !seriousLow
                && value < settings.lowThreshold();
        boolean high = canAlarm && fresh && settings.highGlucoseEnabled && value > settings.highThreshold();
        machine.onCondition(AlarmType.FIX_LOW_GLUCOSE, seriousLow, now);
        machine.onCondition(AlarmType.LOW_GLUCOSE, low, now);
        machine.onCondition(AlarmType.HIGH_GLUCOSE, high, now);

        boolean signalLost = App.streamingActive && settings.signalLossEnabled
                && lastReadingTime > 0 && now - lastReadingTime >= SIGNAL_LOSS_MILLIS;
        machine.onCondition(AlarmType.SIGNAL_LOSS, signalLost, now);

        boolean anyEnabled = settings.lowGlucoseEnabled || settings.highGlucoseEnabled || settings.signalLossEnabled;
        boolean unavailable = App.streamingActive && anyEnabled
                && (availability == AlarmsAvailability.BLUETOOTH_IS_DISABLED
                || availability == AlarmsAvailability.BLUETOOTH_CONNECT_IS_DISABLED);
        machine.onCondition(AlarmType.ALARMS_UNAVAILABLE, unavailable, now);

        manager.publish(new SensorStatus(availability));
        schedule(now);
    }

    /** Forgets the readings and ends every alarm episode (a new sensor). */
    public void reset() {
        handler.removeCallbacks(check);
        lastReading = null;
        lastReadingTime = 0L;
        manager.alarmStateMachine.resetEpisodes();
        manager.publish(new SensorStatus(availability(AlarmsManager.currentTime(), AlarmsManager.settings)));
    }

    /** Plans the next check for when the signal would count as lost, if a reading came. */
    public void schedule(long now) {
        handler.removeCallbacks(check);
        if (lastReadingTime > 0) {
            long due = lastReadingTime + SIGNAL_LOSS_MILLIS;
            if (due > now) {
                handler.postAtTime(check, SystemClock.uptimeMillis() + (due - now));
            }
        }
    }

    public AlarmsAvailability availability(long now, AlarmSettings settings) {
        AlarmsState state = AlarmsManager.state;
        if (!App.streamingActive) {
            return AlarmsAvailability.NO_ACTIVE_SENSOR;
        }
        if (!state.notificationsEnabled) {
            return AlarmsAvailability.NOTIFICATIONS_DISABLED;
        }
        if (!settings.bluetoothEnabled) {
            return AlarmsAvailability.BLUETOOTH_IS_DISABLED;
        }
        if (!state.blePermitted) {
            return AlarmsAvailability.BLUETOOTH_CONNECT_IS_DISABLED;
        }
        if (lastReadingTime > 0 && now - lastReadingTime >= SIGNAL_LOSS_MILLIS) {
            return AlarmsAvailability.SIGNAL_LOSS_DURATION_IS_TOO_LONG;
        }
        return channelAvailability(settings);
    }

    /**
     * Whether the notification channels of the switched-on alarms can reach the user: on, loud and
     * visible, and the serious low one allowed to override Do Not Disturb.
     */
    private AlarmsAvailability channelAvailability(AlarmSettings settings) {
        NotificationManager notificationManager = manager.app.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return AlarmsAvailability.AVAILABLE;
        }
        boolean fixedLow = AlarmSettings.isFixedLowEnabled(manager.app);
        List<String> channels = new ArrayList<>();
        if (settings.lowGlucoseEnabled) {
            channels.add("lowGlucoseAlarmChannelId");
        }
        if (settings.highGlucoseEnabled) {
            channels.add("highGlucoseAlarmChannelId");
        }
        if (settings.signalLossEnabled) {
            channels.add("signalLossAlarmChannelId");
        }
        if (fixedLow) {
            channels.add("fixedLowGlucoseAlarmChannelId");
        }
        for (String channelId : channels) {
            AlarmChannelAvailability channel = AppPreferences.Companion.isDeviceInRingingMode(notificationManager, manager.app, channelId);
            if (channel == null || !channel.getChannelTurnedOn() || !channel.getHasImportance() || !channel.isVisible()) {
                return AlarmsAvailability.CHANNEL_SETTINGS_DISABLED;
            }
            if (!channel.getHasSound() || !channel.isDeviceInRingingMode()) {
                return AlarmsAvailability.SOUND_IS_OFF;
            }
            if (channelId.equals("fixedLowGlucoseAlarmChannelId") && !channel.getCanOverrideDnD()) {
                return AlarmsAvailability.DND_OVERRIDE_DISABLED;
            }
        }
        return AlarmsAvailability.AVAILABLE;
    }
}
