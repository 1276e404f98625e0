package com.torvodor.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.ui.AlarmTrampolineActivity;
import com.torvodor.app.ui.HomeActivity;
import com.torvodor.app.ui.common.NFCScanActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import testsupport.QueuedJobs;
import testsupport.ShiftedClock;
import testsupport.SignedIn;
import testsupport.StandIns;
import testsupport.StartPath;
import unnamed.AppConfigRepository;
import unnamed.FeatureFlag;
import unnamed.GlucoseStateCalculator;
import unnamed.GlucoseUnit;
import unnamed.SensorController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedJobs.class)
public class GlucoseAlarmJobsTest {
    private static final int LOW = 3, HIGH = 2, SIGNAL_LOSS = 5;

    private App app;
    private NotificationManager notifications;
    /** The sensor library's clock; the test moves it on to end the sensor's warm-up. */
    private final ShiftedClock sensorClock = new ShiftedClock();

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        QueuedJobs.reset();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // A signed-in user whose app configuration switches streaming on.
        SignedIn.user(app);
        new AppConfigRepository(app, App.configuration).download();
        App.featureFlags.setEnabled(FeatureFlag.Streaming, true);
        App.featureFlags.setEnabled(FeatureFlag.EnableAlarms, true);
        SensorController controller = new SensorController(sensorClock);
        App.appComponent.sensorControllerProvider = () -> controller;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The phone's bluetooth goes on or off, as the system tells the app. */
    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        QueuedJobs.runAll();
    }

    /** The phone reads the streaming sensor's tag, as the platform hands it to the app. */
    private void scan(int state, int glucose) {
        byte[] image = SensorTag.memoryImage(SensorTag.FAMILY_STREAMING, state, 0, glucose, glucose, new byte[]{1, 2, 3, 4, 5, 6}, 0);
        Intent intent = new Intent(app, NFCScanActivity.class).putExtra(NfcAdapter.EXTRA_TAG, StandIns.sensorTag(image));
        Robolectric.buildActivity(NFCScanActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // The scan screen is gone (the fragment's teardown frees the reader).
        App.nfcScanActive = false;
        QueuedJobs.runAll();
    }

    /** A new sensor is started, and read again after its warm-up. */
    private void startSensorAndRead(int glucose) {
        sensorClock.offset = -2 * 3600_000L;
        scan(SensorTag.STATE_NEW, 0);
        sensorClock.offset = 0;
        scan(SensorTag.STATE_RUNNING, glucose);
    }

    private Notification shown(String tag) {
        return shadowOf(notifications).getNotification(tag, 12);
    }

    /** Takes a notification's action: the PendingIntent opens the alarm trampoline, whose work runs. */
    private Intent take(PendingIntent action) throws Exception {
        // The screens opened before (the scans open home) are not the action's.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        action.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmTrampolineActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(AlarmTrampolineActivity.class, started).create();
        QueuedJobs.runAll();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A scanned low reading with bluetooth off posts "alarms unavailable"; bluetooth on swaps it for the low alarm. */
    @Test
    public void lowReadingPostsAlarmOnceAlarmsAreAvailable() {
        app.alarmSettings.setAlarmEnabled(LOW, true);
        bluetooth(false);
        startSensorAndRead(62);
        assertTrue(App.streamingActive);
        assertEquals("errorsChannelId", shown("AlarmsUnavailable").getChannelId());
        assertNull(shown("LowGlucose"));

        bluetooth(true);
        assertNull(shown("AlarmsUnavailable"));
        Notification low = shown("LowGlucose");
        assertEquals("lowGlucoseAlarmChannelId", low.getChannelId());
        assertTrue(low.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Low Glucose Alarm"));
        assertTrue(low.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("62 mg/dL"));
        assertNull(shown("FixLowGlucose"));
    }

    /** The dismiss action, a swipe and a tap each take the alarm down and update its state; the home the tap opens settles on the reading. */
    @Test
    public void dismissSwipeAndTapUpdateAlarmState() throws Exception {
        app.alarmSettings.setAlarmEnabled(LOW, true);
        bluetooth(true);
        startSensorAndRead(62);

        assertNull(take(shown("LowGlucose").actions[0].actionIntent));
        assertNull(shown("LowGlucose"));
        assertFalse(AlarmsManager.alarmsState.isLowAlarmPresented);
        assertNotEquals(0L, app.alarmSettings.lowAlarmTimestamp());

        scan(SensorTag.STATE_RUNNING, 110);
        scan(SensorTag.STATE_RUNNING, 64);
        assertNull(take(shown("LowGlucose").deleteIntent));
        assertNull(shown("LowGlucose"));
        assertFalse(AlarmsManager.alarmsState.isLowAlarmPresented);
        assertEquals(0L, app.alarmSettings.lowAlarmTimestamp());

        scan(SensorTag.STATE_RUNNING, 110);
        scan(SensorTag.STATE_RUNNING, 63);
        Intent home = take(shown("LowGlucose").contentIntent);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(shown("LowGlucose"));
        assertNotEquals(0L, app.alarmSettings.lowAlarmTimestamp());
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        StartPath.awaitUntil("streaming value 63", 10000, () ->
                "63".equals(((TextView) screen.findViewById(R.id.streaming_glucose_value)).getText().toString()));
        // it settles: the main thread gets no more work, checked three times in a row
        int quiet = 0;
        for (int i = 0; i < 50 && quiet < 3; i++) {
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, quiet);
    }

    private void read(long at, double glucose) {
        Sensor<DateTime> sensor = new Sensor<>("3ABC", null, true, true, new Date(at - 7200_000L));
        DateTime time = new DateTime(at);
        RealTimeGlucose<DateTime> reading = new RealTimeGlucose<>(sensor, 0, time, time, TimeZone.getDefault(),
                glucose, true, TrendArrow.STABLE);
        app.alarmSettings.scheduler.update(at, new GlucoseStateCalculator.GlucoseInformation(reading, GlucoseUnit.MG_PER_DECILITER, TrendArrow.STABLE));
        QueuedJobs.runAll();
    }

    /** The engine's rules: serious low below 55 instead of low, high above its threshold, switched-off alarms, signal loss after 20 minutes. */
    @Test
    public void alarmConditionsFollowThresholdsAndSettings() {
        App.appPreferences.edit().putBoolean("app_sensor_streaming", true).apply();
        App.updateStreamingState(app, true, true, false);
        AlarmsManager alarms = app.alarmSettings;
        alarms.setAlarmEnabled(LOW, true);
        alarms.setAlarmEnabled(HIGH, true);
        bluetooth(true);
        long now = System.currentTimeMillis();

        read(now, 50);
        assertNotNull(shown("FixLowGlucose"));
        assertNull(shown("LowGlucose"));
        read(now, 60);
        assertNull(shown("FixLowGlucose"));
        assertNotNull(shown("LowGlucose"));
        read(now, 240);
        assertNull(shown("LowGlucose"));
        assertNull(shown("HighGlucose"));
        read(now, 241);
        assertEquals("highGlucoseAlarmChannelId", shown("HighGlucose").getChannelId());

        alarms.setAlarmEnabled(HIGH, false);
        QueuedJobs.runAll();
        assertNull(shown("HighGlucose"));

        alarms.scheduler.update(now + 20 * 60_000L, null);
        QueuedJobs.runAll();
        assertNull(shown("SignalLoss"));
        alarms.setAlarmEnabled(SIGNAL_LOSS, true);
        alarms.scheduler.update(now + 20 * 60_000L, null);
        QueuedJobs.runAll();
        assertEquals("signalLossAlarmChannelId", shown("SignalLoss").getChannelId());
    }

    /** Lets minutes pass on the main looper, and the alarm work they bring run. */
    private void pass(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        QueuedJobs.runAll();
    }

    /** With signal loss and "alarms unavailable" up together, each repeats on its own and each notification's actions take down its own alarm. */
    @Test
    public void alarmsUpTogetherRepeatAndAreTakenDownEachOnItsOwn() throws Exception {
        App.appPreferences.edit().putBoolean("app_sensor_streaming", true).apply();
        App.updateStreamingState(app, true, true, false);
        AlarmsManager alarms = app.alarmSettings;
        alarms.setAlarmEnabled(SIGNAL_LOSS, true);
        bluetooth(true);
        long now = System.currentTimeMillis();
        read(now, 120);
        pass(1);
        bluetooth(false);
        pass(18);
        alarms.scheduler.update(now + 20 * 60_000L, null);
        QueuedJobs.runAll();
        Notification unavailable = shown("AlarmsUnavailable");
        assertNotNull(shown("SignalLoss"));
        pass(2);
        assertNotSame(unavailable, shown("AlarmsUnavailable"));

        assertNull(take(shown("SignalLoss").deleteIntent));
        assertNull(shown("SignalLoss"));
        assertNotNull(shown("AlarmsUnavailable"));

        // The signal comes back and is lost again; dismissing its alarm leaves the other one repeating.
        read(now + 21 * 60_000L, 120);
        alarms.scheduler.update(now + 41 * 60_000L, null);
        QueuedJobs.runAll();
        assertNull(take(shown("SignalLoss").actions[0].actionIntent));
        unavailable = shown("AlarmsUnavailable");
        pass(5);
        assertNotSame(unavailable, shown("AlarmsUnavailable"));
    }
}
