/*
 * Runs reminders, meaning countdown timers and time-of-day alarms, as queued background work. Each
 * job in onHandleWork first takes its dependencies from App.appComponent. It then applies the
 * change named by the intent to the reminder in its extras: starting the automatic timer, saving a
 * timer or alarm, or deleting. Next it raises notifications for expired timers and ringing alarms
 * and moves alarm triggers after a time-zone shift. Finally it sets one exact AlarmManager wake-up
 * for the earliest trigger that remains. The fields hold per-job state, so the helper methods
 * depend on onHandleWork filling them first.
 */
package com.torvodor.app.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.freestylelibre.app.es.R;
import com.j256.ormlite.misc.TransactionManager;
import com.torvodor.app.core.App;
import com.torvodor.app.database.AlarmEntity;
import com.torvodor.app.database.AppDatabaseImpl;
import com.torvodor.app.database.TimerEntity;
import com.torvodor.app.receivers.ReminderStatusReceiver;
import com.torvodor.app.ui.HomeActivity;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.MutableDateTime;
import org.joda.time.base.BaseDateTime;

import unnamed.AppComponent;
import unnamed.AppDatabase;
import unnamed.Logger2;
import unnamed.Reminder;
import unnamed.ReminderNotification;
import unnamed.ReminderNotifier;
import unnamed.ReminderSnapshot;
import unnamed.TimeUtils;
import unnamed.TimerType;

public class ReminderService extends JobIntentService {

    public AppDatabase database;
    public TimeOsFunctions timeSettings;
    public AlarmManager alarmManager;
    public NotificationManager notificationManager;
    public ReminderNotifier<ReminderNotification> reminderNotifier;

    /**
     * Each notification in refreshAlarms and refreshTimers replaces this builder with a new one.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Set only when the intent carries the REMINDER extra, or by applyAutoTimer. The action
     * branches act only on a TimerEntity or an AlarmEntity.
     */
    public Parcelable reminderEntity;

    /**
     * The entity travels as a Parcelable extra and is read back in onHandleWork under the same
     * key.
     */
    public static Intent createTimerIntent(Context context, TimerEntity timerEntity) {
        return newIntent(context)
                .setAction("com.freestylelibre.app.es.action.REMINDER_SET_TIMER")
                .putExtra("com.freestylelibre.app.es.extras.REMINDER", timerEntity);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ReminderService.class);
    }

    // Update reminders affected by a change in TZ, then notify ringing alarms
    public final void refreshAlarms() throws SQLException {
        // An enabled alarm with a pending trigger has been moved by a zone change when that
        // trigger, seen in the current zone, no longer falls on the alarm's time of day. Example:
        // a 07:00 alarm stored as 07:00 UTC reads 08:00 in UTC+1, so it is rescheduled or expired.
        for (AlarmEntity alarm : ((AppDatabaseImpl) database).getAlarms()) {
            if (!alarm.isEnabled()) continue;

            DateTime nextTrigger = alarm.getNextTrigger();
            if (nextTrigger == null) continue;

            DateTime now = TimeUtils.now(timeSettings);

            // If next trigger would be at the same time of day it is unaffected by a TZ change
            if (nextTrigger.withZone(now.getZone()).toLocalTime().equals(alarm.getTimeOfDay())) {
                continue;
            }

            // A non-repeating alarm whose time of day is no longer ahead has been rendered
            // expired by the TZ change
            boolean expired = !alarm.isRepeating() && !alarm.getTimeOfDay().isAfter(now.toLocalTime());

            if (expired) {
                Logger2.verbose("Clearing reminder that expired during TZ change");
                alarm.setEnabled(false);
                alarm.setNextTrigger(null);
            } else {
                // computeNextTrigger starts from today's date in the device zone, so the new
                // trigger is once more the alarm's time of day in that zone.
                DateTime computed = computeNextTrigger(alarm);
                Logger2.verbose("Updating reminder from %s to %s", nextTrigger, computed);
                alarm.setNextTrigger(computed);
            }
            ((AppDatabaseImpl) database).alarmDao.update(alarm);
        }

        // Each notification is tagged AlarmExpiration with the alarm id, so an alarm replaces only
        // its own earlier notification.
        for (AlarmEntity alarm : ((AppDatabaseImpl) database).getRingingAlarms()) {
            if (!alarm.isEnabled()) continue;

            notificationBuilder = new NotificationCompat.Builder(this, "scheduledRemindersChannelId");
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setTicker(getString(R.string.reminder));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_reminder_white);
            notificationBuilder.setContentTitle(getString(R.string.reminder));
            notificationBuilder.setContentText(alarm.getLabel());
            notificationBuilder.setContentIntent(ReminderService.createHomePendingIntent(this, alarm));
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setVisibility(1);
            notificationBuilder.setPriority(4);

            notificationManager.notify("AlarmExpiration", alarm.getId(), notificationBuilder.build());

            // Repeating reminders always go into the future
            if (alarm.isRepeating()) {
                DateTime nextTrigger = computeNextTrigger(alarm);
                alarm.setNextTrigger(nextTrigger);
            } else {
                // A one-shot alarm is turned off after it rings, and the isEnabled check above
                // skips it on later passes.
                alarm.setEnabled(false);
                alarm.setNextTrigger(null);
            }

            ((AppDatabaseImpl) database).alarmDao.update(alarm);
        }
    }

    public final void deleteReminder() throws SQLException {
        // The method branches on the runtime type of reminderEntity; a null or any other type
        // deletes nothing.
        if (reminderEntity instanceof TimerEntity) {
            TimerEntity timerEntity = (TimerEntity) reminderEntity;

            // The automatic timer is never deleted here
            if (timerEntity.getType() != TimerType.AUTOMATIC) {
                ((AppDatabaseImpl) database).timerDao.delete(timerEntity);
            }
        } else if (reminderEntity instanceof AlarmEntity) {
            AlarmEntity alarmEntity = (AlarmEntity) reminderEntity;
            ((AppDatabaseImpl) database).alarmDao.delete(alarmEntity);
        }
    }

    public final void refreshTimers() throws SQLException {
        // Each enabled expired timer raises a TimerExpiration notification keyed by its id.
        // Afterwards the automatic timer is reset and kept, and every other timer type is deleted.
        for (TimerEntity expired : ((AppDatabaseImpl) database).getExpiredTimers()) {
            if (!expired.isEnabled()) continue;

            notificationBuilder = new NotificationCompat.Builder(this, "scheduledRemindersChannelId");
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setTicker(getString(R.string.timerExpired));
            notificationBuilder.setSmallIcon(R.drawable.ic_timer_notif);
            notificationBuilder.setContentTitle(getString(R.string.timerExpired));
            notificationBuilder.setContentText(expired.getLabel());
            notificationBuilder.setContentIntent(ReminderService.createHomePendingIntent(this, expired));
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setVisibility(1);
            notificationBuilder.setPriority(4);

            notificationManager.notify("TimerExpiration", expired.getId(), notificationBuilder.build());

            if (expired.getType() == TimerType.AUTOMATIC) {
                // Clearing both times leaves the automatic timer's row in an unstarted state that
                // applyAutoTimer can restart later.
                expired.setStartedAt(null);
                expired.setNextTrigger(null);
                ((AppDatabaseImpl) database).timerDao.update(expired);
            } else {
                ((AppDatabaseImpl) database).timerDao.delete(expired);
            }
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Dependencies are fetched again at the start of every job, before any helper reads the
        // fields.
        AppComponent appComponent = App.appComponent;
        database = appComponent.appDatabaseProvider.get();
        timeSettings = appComponent.timeOsFunctionsProvider.get();
        alarmManager = appComponent.alarmManagerProvider.get();
        notificationManager = appComponent.notificationManagerProvider.get();
        reminderNotifier = appComponent.reminderNotifierProvider.get();

        String action = intent.getAction();

        Bundle intentExtras = intent.getExtras();

        // The auto-timer restart and the timer update share this one instant, so elapsed time is
        // measured from the same point.
        final DateTime currentTime = TimeUtils.now(timeSettings);

        if (intentExtras != null && intentExtras.containsKey("com.freestylelibre.app.es.extras.REMINDER")) {
            reminderEntity = intentExtras.getParcelable("com.freestylelibre.app.es.extras.REMINDER");
        }

        // Any Throwable, whether from a cast or the database, is logged with the current action.
        // The rest of the job is then skipped, including rescheduling the wake-up.
        try {
            // When the automatic timer exists, this action is changed into a set-timer action so
            // that the timer branch below saves it.
            if ("com.freestylelibre.app.es.action.REMINDER_START_AUTO_TIMER".equals(action)) {
                action = applyAutoTimer(action, intentExtras, currentTime);
            }

            // Skip over actions that might update reminders when nothing was found
            if ("com.freestylelibre.app.es.action.REMINDER_SET_TIMER".equals(action) && reminderEntity instanceof TimerEntity) {
                updateTimer(currentTime);
            }
            if ("com.freestylelibre.app.es.action.REMINDER_SET_ALARM".equals(action) && reminderEntity instanceof AlarmEntity) {
                // A disabled alarm keeps its row but loses its trigger. ORMLite's createOrUpdate
                // inserts a new alarm or updates an existing one.
                AlarmEntity alarmEntity = (AlarmEntity) reminderEntity;
                if (!alarmEntity.isEnabled()) {
                    alarmEntity.setNextTrigger(null);
                } else {
                    DateTime nextTrigger = computeNextTrigger(alarmEntity);
                    alarmEntity.setNextTrigger(nextTrigger);
                }
                ((AppDatabaseImpl) database).alarmDao.createOrUpdate(alarmEntity);
            }
            // No type check is needed here because deleteReminder ignores entities it does not
            // recognize.
            if ("com.freestylelibre.app.es.action.REMINDER_DELETE".equals(action)) {
                if (reminderEntity != null) {
                    deleteReminder();
                }
            }

            // Every job that gets this far re-evaluates all timers and alarms after the requested
            // change, so the wake-up is computed from the saved state.
            refreshTimers();
            refreshAlarms();
            final List<TimerEntity> timers = ((AppDatabaseImpl) database).getTimers();
            final List<AlarmEntity> alarms = ((AppDatabaseImpl) database).getAlarms();
            notifyReminders(new ReminderSnapshot(timers, alarms));

        } catch (Throwable throwable) {
            Logger2.error(throwable, "Failed to complete reminder service action %s", action);
        }
    }

    public static Intent createAlarmIntent(Context context, AlarmEntity alarmEntity) {
        return newIntent(context)
                .setAction("com.freestylelibre.app.es.action.REMINDER_SET_ALARM")
                .putExtra("com.freestylelibre.app.es.extras.REMINDER", alarmEntity);
    }

    // Restarts the automatic timer and converts this into a "normal" timer action
    public final String applyAutoTimer(String action, Bundle intentExtras, DateTime currentTime)
            throws SQLException {

        // With no automatic timer row, the action comes back unchanged and reminderEntity keeps
        // whatever the intent carried.
        TimerEntity autoTimer = ((AppDatabaseImpl) database).getTimer(TimerType.AUTOMATIC);

        if (autoTimer != null) {
            // The expiry notification from the previous run is removed before the timer restarts.
            notificationManager.cancel("TimerExpiration", autoTimer.getId());

            autoTimer.setStartedAt(currentTime);
            // A start time with a null trigger is the state in which updateTimer derives the
            // trigger from the duration.
            autoTimer.setNextTrigger(null);

            reminderEntity = autoTimer;
            action = "com.freestylelibre.app.es.action.REMINDER_SET_TIMER";
        }

        // When the NORMAL extra is true, the low-glucose and high-glucose timers are deleted as
        // well.
        if (intentExtras != null && intentExtras.getBoolean("com.freestylelibre.app.es.extras.NORMAL")) {
            TimerEntity low = ((AppDatabaseImpl) database).getTimer(TimerType.LOW_GLUCOSE);
            ((AppDatabaseImpl) database).timerDao.delete(low);

            TimerEntity high = ((AppDatabaseImpl) database).getTimer(TimerType.HIGH_GLUCOSE);
            ((AppDatabaseImpl) database).timerDao.delete(high);
        }

        return action;
    }

    public final void updateTimer(DateTime currentTime) throws SQLException {
        final TimerEntity timerEntity = (TimerEntity) reminderEntity;

        if (timerEntity.isEnabled()) {
            // For a started timer with no trigger, currentTime plus duration minus elapsed equals
            // startedAt plus duration. Example: a 2-hour timer started 30 minutes ago triggers at
            // now plus 90 minutes. If the duration has already passed, no trigger is set.
            if (timerEntity.getStartedAt() != null && timerEntity.getNextTrigger() == null) {
                Duration elapsed = new Duration(timerEntity.getStartedAt(), currentTime);

                if (timerEntity.getDuration().isLongerThan(elapsed)) {
                    timerEntity.setNextTrigger(currentTime.plus(timerEntity.getDuration()).minus(elapsed));
                }
            } else if (timerEntity.isPeriodic() && timerEntity.getNextTrigger() != null &&
                    timerEntity.getNextTrigger().isBefore(currentTime)) {
                // A periodic timer whose trigger is already in the past has that trigger cleared.
                timerEntity.setNextTrigger(null);
            }
        }

        AppDatabaseImpl databaseImpl = (AppDatabaseImpl) database;
        // saveTimer runs inside a transaction on the database helper's connection source.
        TransactionManager.callInTransaction(databaseImpl.databaseHelper.getConnectionSource(),
                () -> databaseImpl.saveTimer(timerEntity));
    }

    public final void notifyReminders(ReminderSnapshot reminders) {
        // The snapshot picks the next reminder, and its trigger, if any, becomes the single
        // wake-up time.
        Reminder reminder = reminders.nextReminder();

        BaseDateTime nextReminder = reminder != null ? reminder.getNextTrigger() : null;

        Intent timerExtra = new Intent(this, ReminderStatusReceiver.class);
        timerExtra.setAction("com.freestylelibre.app.es.action.REMINDER_EXPIRED");

        // The same receiver, action and request code 0 make this PendingIntent match the one from
        // earlier calls. The cancel therefore removes any previous wake-up, and at most one stays
        // pending.
        PendingIntent timerIntent = PendingIntent.getBroadcast(this, 0, timerExtra,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(timerIntent);

        if (nextReminder != null) {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device to deliver the
            // REMINDER_EXPIRED broadcast.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextReminder.getMillis(), timerIntent);
        }

        // A failure in the notifier is logged and leaves the wake-up set above in place.
        try {
            final ReminderNotification notification = new ReminderNotification(this);
            reminderNotifier.accept(notification);
        } catch (Exception e) {
            Logger2.error(e, "%s", new StringBuilder("mReminderNotifier.accept threw an Exception ").append(e.getMessage()).toString());
        }
    }

    /**
     * JobIntentService expects one fixed job id for all work enqueued to the same service class.
     */
    public static void startReminderWork(Context context, Intent intent) {
        enqueueWork(context, ReminderService.class, 1000, intent);
    }

    public final DateTime computeNextTrigger(AlarmEntity alarmEntity) {
        DateTimeZone timeZone = DateTimeZone.forTimeZone(timeSettings.getTimeZone());

        // The alarm's time of day placed on today's date in the zone from timeSettings.
        DateTime configuredTime = alarmEntity.getTimeOfDay().toDateTimeToday(timeZone);

        final DateTime currentTime = TimeUtils.now(timeSettings);

        MutableDateTime mutableTime = new MutableDateTime(configuredTime);
        mutableTime.setHourOfDay(configuredTime.getHourOfDay());
        mutableTime.setMinuteOfHour(configuredTime.getMinuteOfHour());

        // A one-shot alarm rings today if its time is not yet past, otherwise tomorrow. Example: a
        // 07:00 alarm computed at 09:00 gives 07:00 the next day.
        if (!alarmEntity.isRepeating()) {
            mutableTime.addDays(mutableTime.isBefore(currentTime) ? 1 : 0);
        } else {
            // Look at most one week ahead for the next future day the alarm is enabled on
            DateTime weekAway = configuredTime.plusWeeks(1);
            // The loop checks eight dates, today through the same weekday next week, and stops at
            // the first one that is after now and falls on an enabled weekday; Joda numbers Monday
            // 1 through Sunday 7. Example: a Monday-only 07:00 alarm computed on Monday at 08:00
            // lands on next Monday. With no weekday enabled, the loop ends one day past weekAway.
            while (mutableTime.isBefore(weekAway) || mutableTime.isEqual(weekAway)) {
                int dayOfWeek = mutableTime.getDayOfWeek();
                if (mutableTime.isAfter(currentTime)) {
                    boolean exitLoop = false;
                    switch (dayOfWeek) {
                        case 1:
                            exitLoop = alarmEntity.isMonday();
                            break;
                        case 2:
                            exitLoop = alarmEntity.isTuesday();
                            break;
                        case 3:
                            exitLoop = alarmEntity.isWednesday();
                            break;
                        case 4:
                            exitLoop = alarmEntity.isThursday();
                            break;
                        case 5:
                            exitLoop = alarmEntity.isFriday();
                            break;
                        case 6:
                            exitLoop = alarmEntity.isSaturday();
                            break;
                        case 7:
                            exitLoop = alarmEntity.isSunday();
                            break;
                    }

                    if (exitLoop) {
                        break;
                    }
                }

                mutableTime.addDays(1);
            }
        }

        return mutableTime.toDateTime();
    }

    /**
     * Every call uses request code 0 and the same HomeActivity intent, so FLAG_UPDATE_CURRENT
     * overwrites the REMINDER extra in earlier pending intents with the newest entity.
     */
    public static PendingIntent createHomePendingIntent(Context context, Parcelable reminderEntity) {
        Intent homeIntent = HomeActivity.getStartIntent(context);
        homeIntent.putExtra("com.freestylelibre.app.es.extras.REMINDER", reminderEntity);
        return PendingIntent.getActivity(context, 0, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
