/*
 * Robolectric tests of reminder scheduling and of OsAlarmReceiver. The QueuedJobs shadow holds
 * queued reminder work until runAll() runs it. The app component's time functions are replaced by
 * a ShiftedClock, whose offset is moved together with Joda's current time. setUp and tearDown
 * change and restore the process-wide JVM and Joda default zones. The first test follows a one-off
 * reminder from wakeup to notification, then a daily reminder through a zone change; the second
 * records log messages to see how the receiver treats two alarm actions.
 */
package com.torvodor.app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.torvodor.app.core.App;
import com.torvodor.app.database.AlarmEntity;
import com.torvodor.app.database.AppDatabaseImpl;
import com.torvodor.app.services.ReminderService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import testsupport.QueuedJobs;
import testsupport.ShiftedClock;
import unnamed.Logger2;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedJobs.class)
public class ReminderJobsTest {
    /**
     * Saved so tearDown can restore both default zones, which zone() changes for the whole
     * process.
     */
    private final TimeZone zoneBefore = TimeZone.getDefault();
    private App app;
    private AppDatabaseImpl database;
    /** The phone's clock as the reminders read it; the test moves it on. */
    private final ShiftedClock clock = new ShiftedClock();

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        QueuedJobs.reset();
        App.appComponent.timeOsFunctionsProvider = () -> clock;
        database = (AppDatabaseImpl) App.appComponent.appDatabaseProvider.get();
        // A zone where it is about noon, so no reminder below crosses midnight.
        zone(12 - new DateTime(DateTimeZone.UTC).getHourOfDay());
    }

    @After
    public void tearDown() {
        // Clears any Joda time offset a failed test left behind, since setCurrentMillisOffset is
        // global.
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(zoneBefore);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zoneBefore));
    }

    private void zone(int offsetHours) {
        // Gets a java TimeZone id through Joda's fixed-offset zone; e.g. at 15:00 UTC setUp passes
        // 12 - 15 = -3, so local time is about noon.
        TimeZone zone = TimeZone.getTimeZone(DateTimeZone.forOffsetHours(offsetHours).toTimeZone().getID());
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    private AlarmEntity stored(String label) throws Exception {
        for (AlarmEntity alarm : database.getAlarms()) {
            if (alarm.getLabel().equals(label)) {
                return alarm;
            }
        }
        // No reminder with that label was stored; the label becomes the failure message.
        throw new AssertionError(label);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * A one-off reminder that is due rings when its wakeup comes and is then off; a daily
     * reminder keeps its time of day when the phone moves to another time zone.
     */
    @Test
    public void remindersRingAndFollowTheTimeZone() throws Exception {
        LocalTime lunch = LocalTime.now().plusMinutes(1);
        ReminderService.startReminderWork(app, ReminderService.createAlarmIntent(app, new AlarmEntity("Lunch", lunch, false, true)));
        // Runs the work the start queued; only after this are the reminder and its wakeup there to
        // check.
        QueuedJobs.runAll();
        ShadowAlarmManager.ScheduledAlarm wakeup = alarms().peekNextScheduledAlarm();
        assertEquals(stored("Lunch").getNextTrigger().getMillis(), wakeup.getTriggerAtMs());
        assertTrue(stored("Lunch").isEnabled());

        // Two minutes later the wakeup comes.
        clock.offset = 2 * 60_000L;
        // Joda's now moves by the same two minutes as the shifted clock.
        DateTimeUtils.setCurrentMillisOffset(clock.offset);
        // Fires the alarm's pending intent as the system would; idling the main looper delivers
        // it, and runAll runs the work it queues.
        wakeup.operation.send();
        ShadowLooper.idleMainLooper();
        QueuedJobs.runAll();
        Notification rang = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("AlarmExpiration", stored("Lunch").getId());
        assertEquals("Lunch", rang.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(stored("Lunch").isEnabled());
        // Back to real time, so the daily reminder's next trigger is computed from now.
        clock.offset = 0;
        DateTimeUtils.setCurrentMillisSystem();

        AlarmEntity daily = new AlarmEntity("Morning", new LocalTime(8, 0), true, true);
        daily.setMonday(true);
        daily.setTuesday(true);
        daily.setWednesday(true);
        daily.setThursday(true);
        daily.setFriday(true);
        daily.setSaturday(true);
        daily.setSunday(true);
        ReminderService.startReminderWork(app, ReminderService.createAlarmIntent(app, daily));
        QueuedJobs.runAll();
        long before = stored("Morning").getNextTrigger().getMillis();

        // The zone's offset in whole hours at that trigger; e.g. -3 at the trigger leads to
        // zone(0), three hours east.
        int offset = DateTimeZone.getDefault().getOffset(before) / 3_600_000;
        zone(offset + 3);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ShadowLooper.idleMainLooper();
        QueuedJobs.runAll();
        DateTime after = stored("Morning").getNextTrigger();
        assertEquals(new LocalTime(8, 0), after.withZone(DateTimeZone.getDefault()).toLocalTime());
        // With the start near noon the next 8:00 is tomorrow in both zones, and 8:00 three hours
        // further east comes three hours earlier in absolute time.
        assertEquals(before - 3 * 3_600_000L, after.getMillis());
        assertEquals(after.getMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    /** The BLE reconnect timer's alarm reaches its receiver, which tells it is time to retry. */
    @Test
    public void bleReconnectTimerReachesItsReceiver() {
        List<String> logged = new ArrayList<>();
        // Only a recording tree is installed, so the receiver's messages can be checked.
        Logger2.forestAsArray = new Logger2.Tree[]{new Logger2.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        }};
        try {
            app.sendBroadcast(new Intent(app, OsAlarmReceiver.class).setAction("com.torvodor.app.ble_connect_timer"));
            app.sendBroadcast(new Intent(app, OsAlarmReceiver.class).setAction("other"));
            ShadowLooper.idleMainLooper();
        } finally {
            // No tree stays installed afterwards, even when sending throws.
            Logger2.forestAsArray = new Logger2.Tree[0];
        }
        // The recorded list is the failure message, so a failure shows what was logged instead.
        assertTrue(logged.toString(), logged.contains("[BLEM] Time to retry connection"));
        assertTrue(logged.toString(), logged.contains("[BLEM] Unknown alarm action other"));
    }
}
