package com.torvodor.app.core.alarms;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torvodor.app.database.AlarmsStateEntity;

import java.util.concurrent.TimeUnit;

import unnamed.AlarmType;
import unnamed.Logger2;

/**
 * The episodes of the alarms. An episode starts when an alarm's condition starts to hold (the
 * alarm is presented: its notification goes up) and ends when the condition no longer holds (the
 * notification is taken down). Within an episode the user may dismiss the alarm; a presented alarm
 * that is neither dismissed nor tapped is shown again every {@link #REPEAT_MILLIS}.
 */
public class AlarmStateMachine {
    public static final long REPEAT_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private final AlarmsManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    AlarmStateMachine(AlarmsManager manager) {
        this.manager = manager;
    }

    /**
     * The condition of an alarm as the engine found it now: starts an episode (and presents the
     * alarm) or ends one (and takes the alarm down).
     */
    public synchronized void onCondition(AlarmType type, boolean holds, long now) {
        boolean ongoing = isOngoing(type);
        if (holds && !ongoing) {
            setOngoing(type, true);
            setTimestamp(type, 0L);
            if (type == AlarmType.SIGNAL_LOSS) {
                AlarmsManager.alarmsState.isSignalLossAlarmUserDismissed = false;
                AlarmsManager.alarmsState.isSignalLossAlarmCleared = false;
            }
            present(type, now);
        } else if (!holds && ongoing) {
            boolean wasPresented = isPresented(type);
            setOngoing(type, false);
            setPresented(type, false);
            setTimestamp(type, 0L);
            cancelRepeat(type);
            manager.saveState();
            if (wasPresented) {
                manager.alarmListener.clearAlarm(manager.app, type);
            }
        }
    }

    /** Shows the alarm (again) and repeats it until the user reacts. */
    public synchronized void present(AlarmType type, long now) {
        Logger2.info("Presenting alarm %s at %s", type, now);
        AlarmsStateEntity state = AlarmsManager.alarmsState;
        setOngoing(type, true);
        setPresented(type, true);
        String name = lastAlarmName(type);
        if (name != null) {
            state.lastAlarmType = name;
        }
        manager.saveState();
        manager.alarmListener.triggerAlarm(manager.app, type, manager.scheduler.lastReading);
        scheduleRepeat(type);
    }

    /** Stops showing any alarm again. */
    public synchronized void cancelRepeat() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Stops showing this alarm again. */
    public synchronized void cancelRepeat(AlarmType type) {
        handler.removeCallbacksAndMessages(type);
    }

    /** Shows the alarm again after REPEAT_MILLIS while it stays presented. */
    private void scheduleRepeat(final AlarmType type) {
        cancelRepeat(type);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (isPresented(type)) {
                    Logger2.debug("Repeating alarm %s", type);
                    present(type, AlarmsManager.currentTime());
                }
            }
        }, type, SystemClock.uptimeMillis() + REPEAT_MILLIS);
    }

    /** The alarm's notification is gone; userCleared when the user took it away. */
    public synchronized void clearAlarm(AlarmType type, long now, boolean userCleared) {
        setPresented(type, false);
        if (type == AlarmType.SIGNAL_LOSS && userCleared) {
            AlarmsManager.alarmsState.isSignalLossAlarmCleared = true;
        }
        cancelRepeat(type);
        manager.saveState();
    }

    /** The user dismissed the alarm: it is not shown again in this episode. */
    public synchronized void markDismissed(AlarmType type, long now) {
        setPresented(type, false);
        setTimestamp(type, now);
        manager.saveState();
    }

    /** Plans the engine's next check from now. */
    public void scheduleNext(long now) {
        manager.scheduler.schedule(now);
    }

    /** Ends every episode without telling anyone (a new sensor, a wiped account). */
    public synchronized void resetEpisodes() {
        cancelRepeat();
        for (AlarmType type : AlarmType.values()) {
            setOngoing(type, false);
            setPresented(type, false);
            setTimestamp(type, 0L);
        }
        AlarmsManager.alarmsState.isSignalLossAlarmUserDismissed = false;
        AlarmsManager.alarmsState.isSignalLossAlarmCleared = false;
        AlarmsManager.alarmsState.lastAlarmType = null;
        manager.saveState();
    }

    public boolean isOngoing(AlarmType type) {
        AlarmsStateEntity s = AlarmsManager.alarmsState;
        switch (type) {
            case HIGH_GLUCOSE:
                return s.isHighEpisodeOngoing;
            case LOW_GLUCOSE:
                return s.isLowEpisodeOngoing;
            case FIX_LOW_GLUCOSE:
                return s.isFixLowEpisodeOngoing;
            case SIGNAL_LOSS:
                return s.isSignalLossEpisodeOngoing;
            default:
                return s.isAlarmsUnavailableEpisodeOngoing;
        }
    }

    public boolean isPresented(AlarmType type) {
        AlarmsStateEntity s = AlarmsManager.alarmsState;
        switch (type) {
            case HIGH_GLUCOSE:
                return s.isHighAlarmPresented;
            case LOW_GLUCOSE:
                return s.isLowAlarmPresented;
            case FIX_LOW_GLUCOSE:
                return s.isFixLowAlarmPresented;
            case SIGNAL_LOSS:
                return s.isSignalLossAlarmPresented;
            default:
                return s.isAlarmsUnavailableAlarmPresented;
        }
    }

    private void setOngoing(AlarmType type, boolean value) {
        AlarmsStateEntity s = AlarmsManager.alarmsState;
        switch (type) {
            case HIGH_GLUCOSE:
                s.isHighEpisodeOngoing = value;
                break;
            case LOW_GLUCOSE:
                s.isLowEpisodeOngoing = value;
                break;
            case FIX_LOW_GLUCOSE:
                s.isFixLowEpisodeOngoing = value;
                break;
            case SIGNAL_LOSS:
                s.isSignalLossEpisodeOngoing = value;
                break;
            default:
                s.isAlarmsUnavailableEpisodeOngoing = value;
                break;
        }
    }

    private void setPresented(AlarmType type, boolean value) {
        AlarmsStateEntity s = AlarmsManager.alarmsState;
        switch (type) {
            case HIGH_GLUCOSE:
                s.isHighAlarmPresented = value;
                break;
            case LOW_GLUCOSE:
                s.isLowAlarmPresented = value;
                break;
            case FIX_LOW_GLUCOSE:
                s.isFixLowAlarmPresented = value;
                break;
            case SIGNAL_LOSS:
                s.isSignalLossAlarmPresented = value;
                break;
            default:
                s.isAlarmsUnavailableAlarmPresented = value;
                break;
        }
    }

    private void setTimestamp(AlarmType type, long value) {
        AlarmsStateEntity s = AlarmsManager.alarmsState;
        switch (type) {
            case HIGH_GLUCOSE:
                s.highAlarmTimestamp = value;
                break;
            case LOW_GLUCOSE:
                s.lowAlarmTimestamp = value;
                break;
            case FIX_LOW_GLUCOSE:
                s.fixLowAlarmTimestamp = value;
                break;
            case SIGNAL_LOSS:
                s.signalLossAlarmTimestamp = value;
                break;
            default:
                s.alarmsUnavailableAlarmTimestamp = value;
                break;
        }
    }

    private static String lastAlarmName(AlarmType type) {
        switch (type) {
            case HIGH_GLUCOSE:
                return "high";
            case LOW_GLUCOSE:
                return "low";
            case FIX_LOW_GLUCOSE:
                return "fix_low";
            case SIGNAL_LOSS:
                return "signal_loss";
            default:
                return null;
        }
    }
}
