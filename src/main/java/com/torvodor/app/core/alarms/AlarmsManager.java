package com.torvodor.app.core.alarms;

import com.j256.ormlite.dao.Dao;
import com.torvodor.app.core.App;
import com.torvodor.app.database.AlarmsStateEntity;
import com.torvodor.app.database.AppDatabaseImpl;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AlarmListener;
import unnamed.AlarmScheduler;
import unnamed.AlarmSettings;
import unnamed.AlarmType;
import unnamed.AlarmsAvailability;
import unnamed.AlarmsState;
import unnamed.AppDatabase;
import unnamed.Logger2;
import unnamed.SensorStatus;

/**
 * The glucose alarms of the app: their settings, their stored state and the engine that decides,
 * from the streaming readings and the phone's state, which alarm to show. One instance lives for
 * the whole app (the component's alarmsManagerProvider).
 *
 * Readings come in through {@link AlarmScheduler#update(long, unnamed.GlucoseStateCalculator.GlucoseInformation)};
 * the alarms to show and to take down go out to the {@link AlarmListener}.
 */
public class AlarmsManager {

    /** Told each time the engine has worked out the alarms' state again. */
    public interface Listener {
        void onAlarmsChanged(SensorStatus status);
    }

    /** The user's alarm settings; changed through setAlarmEnabled/setSoundForAlarm or alarmStore. */
    public static AlarmSettings settings = new AlarmSettings();
    /** What the phone allows the alarms at the moment (permissions, notifications). */
    public static final AlarmsState state = new AlarmsState();
    /** The stored episode state of each alarm. */
    public static AlarmsStateEntity alarmsState = new AlarmsStateEntity();

    public final App app;
    public final AlarmListener alarmListener;
    public final AlarmsStateDao alarmsStateDao;
    public final AlarmStateMachine alarmStateMachine;
    public final AlarmScheduler scheduler;
    public final AlarmSettingsStore alarmStore;
    public final List<Listener> stateListeners = new CopyOnWriteArrayList<>();
    /** stateListeners under the name the alarm screens use (the same list). */
    public final List<Listener> listeners = stateListeners;

    private SensorStatus sensorStatus = new SensorStatus(AlarmsAvailability.NO_ACTIVE_SENSOR);

    public AlarmsManager(App app, AlarmListener alarmListener, AppDatabase database) {
        this.app = app;
        this.alarmListener = alarmListener;
        Dao<AlarmsStateEntity, Integer> dao = database instanceof AppDatabaseImpl
                ? ((AppDatabaseImpl) database).alarmsStateDao : null;
        this.alarmsStateDao = new AlarmsStateDao(dao);
        settings = AlarmSettings.load(app);
        try {
            alarmsState = alarmsStateDao.queryState();
        } catch (SQLException e) {
            Logger2.error(e, "Can't read the stored alarm state");
        }
        this.alarmStateMachine = new AlarmStateMachine(this);
        this.scheduler = new AlarmScheduler(this);
        this.alarmStore = new AlarmSettingsStore(this);
    }

    /** Wall-clock time in epoch millis, the time base of the alarm engine. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static AlarmSettings currentSettings() {
        return settings;
    }

    public AlarmSettings getSettings() {
        return settings;
    }

    /** The state worked out last (availability of the alarms). */
    public synchronized SensorStatus getSensorStatus() {
        return sensorStatus;
    }

    /** Works the alarms' state out again now and tells the listeners. */
    public void refresh() {
        scheduler.update(currentTime(), null);
    }

    /** Works the alarms' state out again for the reads that follow, without telling the listeners. */
    public synchronized void refreshState() {
        sensorStatus = new SensorStatus(scheduler.availability(currentTime(), settings));
    }

    /** Starts over for a new sensor: no reading, no ongoing alarm. */
    public void reset() {
        scheduler.reset();
    }

    /** code: an AlarmType code (2 high, 3 low, 5 signal loss). */
    public void setAlarmEnabled(int code, boolean enabled) {
        AlarmSettings updated = settings;
        switch (AlarmType.fromCode(code)) {
            case HIGH_GLUCOSE:
                updated.highGlucoseEnabled = enabled;
                break;
            case LOW_GLUCOSE:
                updated.lowGlucoseEnabled = enabled;
                break;
            case SIGNAL_LOSS:
                updated.signalLossEnabled = enabled;
                break;
            default:
                return;
        }
        alarmStore.update(updated, null);
    }

    /** code: an AlarmType code (2 high, 3 low, 5 signal loss); index 0 is the app's own tone. */
    public void setSoundForAlarm(int code, int index) {
        AlarmSettings updated = settings;
        switch (AlarmType.fromCode(code)) {
            case HIGH_GLUCOSE:
                updated.highSoundIndex = index;
                break;
            case LOW_GLUCOSE:
                updated.lowSoundIndex = index;
                break;
            case SIGNAL_LOSS:
                updated.signalLossSoundIndex = index;
                break;
            default:
                return;
        }
        alarmStore.update(updated, null);
    }

    /** code: an AlarmType code (2 high, 3 low); value in mg/dL. */
    public void setAlarmThreshold(int code, float mgPerDeciliter) {
        AlarmSettings updated = settings;
        if (AlarmType.fromCode(code) == AlarmType.LOW_GLUCOSE) {
            updated.lowValue = mgPerDeciliter;
        } else {
            updated.highValue = mgPerDeciliter;
        }
        alarmStore.update(updated, null);
    }

    /**
     * Whether the app joined the current sensor after another device had started it: such a
     * sensor streams no alarms to this phone.
     */
    public boolean isLateJoin() {
        return app.getSharedPreferences("alarm_settings", App.MODE_PRIVATE).getBoolean("late_join", false);
    }

    public boolean isNotLateJoin() {
        return !isLateJoin();
    }

    /** "fix_low", "low", "high" or "signal_loss": the glucose alarm presented last, or null. */
    public String getLastAlarmType() {
        return alarmsState.lastAlarmType;
    }

    /** When the user dismissed the current low alarm; 0 while not dismissed. */
    public long lowAlarmTimestamp() {
        return alarmsState.lowAlarmTimestamp;
    }

    public long highAlarmTimestamp() {
        return alarmsState.highAlarmTimestamp;
    }

    public long fixLowAlarmTimestamp() {
        return alarmsState.fixLowAlarmTimestamp;
    }

    /** Keeps the newly worked-out state and tells every listener. */
    public void publish(SensorStatus status) {
        synchronized (this) {
            sensorStatus = status;
        }
        for (Listener listener : stateListeners) {
            listener.onAlarmsChanged(status);
        }
    }

    /** Writes the episode state to the database. */
    void saveState() {
        try {
            alarmsStateDao.save(alarmsState);
        } catch (SQLException e) {
            Logger2.error(e, "Can't store the alarm state");
        }
    }
}
