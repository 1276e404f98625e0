package com.torvodor.app.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorTag;
import com.freestylelibre.app.es.R;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.PenTagImage;
import com.torvodor.app.core.App;
import com.torvodor.app.ui.HomeActivity;
import com.torvodor.app.ui.SplashActivity;
import com.torvodor.app.ui.logbook.LogbookListActivity;
import com.torvodor.app.ui.settings.AgreementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.List;

import testsupport.ShiftedClock;
import testsupport.SignedIn;
import testsupport.StandIns;
import testsupport.StartPath;
import testsupport.VisibleTexts;
import unnamed.Agreement;
import unnamed.AgreementType;
import unnamed.FeatureFlag;
import unnamed.PreferenceEditors;
import unnamed.SensorController;

/** What every screen extending BaseActivity does on resume and with NFC tags. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenJobsTest {
    private App app;
    private final ShiftedClock clock = new ShiftedClock();
    private long checkedAt;
    private String email;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // a new process: the screens' static counters start afresh
        BaseActivity.startedActivityCount = 0;
        BaseActivity.lastPauseTime = 0;
        App.nfcScanActive = false;
        App.pendingStart = false;
        App.appComponent.timeOsFunctionsProvider = () -> clock;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        email = SignedIn.user(app);
    }

    /**
     * Splash and the configuration download of a fresh install (done by the time its screen shows);
     * that screen has stopped when the home opens.
     */
    private Intent homeIntent() {
        Intent next = StartPath.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10000);
        ActivityController<AppConfigurationDownloadActivity> config =
                Robolectric.buildActivity(AppConfigurationDownloadActivity.class, next).create();
        StartPath.awaitUntil("configuration", 10000, () -> App.configuration.isConfigFilePresent());
        config.start().postCreate(null).resume().visible();
        Intent home = StartPath.awaitStarted(config.get(), 10000);
        config.pause().stop();
        return home;
    }

    private ActivityController<HomeActivity> startHome(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        StartPath.idle();
        return home;
    }

    /** The user leaves the screen and comes back to it 10 s later. */
    private void leaveAndReturn(ActivityController<HomeActivity> home) {
        home.pause().stop();
        clock.offset += 10_000;
        home.restart().resume();
    }

    /** The prompt on screen: its texts; then its confirm button is clicked. */
    private static List<String> confirmLatestDialog() {
        StartPath.idle();
        return confirm((AlertDialog) ShadowAlertDialog.getLatestDialog());
    }

    private static List<String> confirm(AlertDialog dialog) {
        StartPath.idle(); // its buttons are set up as it shows
        assertTrue(dialog.isShowing());
        List<String> texts = VisibleTexts.of(dialog.getWindow().getDecorView());
        assertTrue(dialog.findViewById(R.id.ll_alertDialog_accept).performClick());
        return texts;
    }

    /** The types of the agreements that the agreement screen's intent offers. */
    private static List<AgreementType> offeredTypes(Intent agreementScreen) {
        List<AgreementType> types = new ArrayList<>();
        List<Agreement> offered = agreementScreen.getParcelableArrayListExtra("com.torvodor.app.ui.settings.AgreementAcceptance");
        for (Agreement agreement : offered) {
            types.add(agreement.getType());
        }
        return types;
    }

    /**
     * On another screen, NFC off asks to turn it on; a pen tag opens the pen results sheet, a sensor tag the scan.
     * With no screen in front, the system's tag discovery hands the sensor tag to the scan screen, which reads it and closes.
     */
    @Test
    public void nfcOffPromptThenPenAndSensorTagsFromTheLogbook() {
        StartPath.firstScreen();
        byte[] image = SensorTag.memoryImage(SensorTag.FAMILY_PLAIN, SensorTag.STATE_RUNNING, 600, 123, 110,
                new byte[]{2, 3, 4, 5, 6, 7}, 0);
        SensorController sensors = App.appComponent.sensorControllerProvider.get();
        sensors.selectSensor(sensors.startSensor(StandIns.sensorTag(image), SensorTag.parse(image).serialNumber, null, null, null));
        Intent discovered = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, StandIns.sensorTag(image));
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(discovered, PackageManager.GET_META_DATA);
        assertEquals(1, handlers.size());
        assertEquals(NFCScanActivity.class.getName(), handlers.get(0).activityInfo.name);
        NFCScanActivity scanScreen = Robolectric.buildActivity(NFCScanActivity.class,
                discovered.setClassName(app, handlers.get(0).activityInfo.name)).setup().get();
        StartPath.awaitUntil("scan result", 10000, scanScreen::isFinishing);
        assertEquals(123.0, sensors.getLatestRealTimeGlucoseReading(sensors.getCurrentSensor()).getGlucoseValue(), 0.0);

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(false);
        LogbookListActivity logbook = Robolectric.buildActivity(LogbookListActivity.class,
                new Intent(app, LogbookListActivity.class)).setup().get();
        assertTrue(confirmLatestDialog().contains(app.getString(R.string.error_nfc_disabled)));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(logbook).getNextStartedActivity().getAction());

        shadowOf(adapter).setEnabled(true);
        FragmentManager fragments = logbook.getSupportFragmentManager();
        shadowOf(adapter).dispatchTagDiscovered(StandIns.penTag(PenTagImage.image(PenTagImage.MODEL_6,
                PenTagImage.COLOR_RED, 5L, "PN00000005", 0x11, 1, 50_000L, new int[][]{{1, 600, 40, 0}})));
        StartPath.awaitUntil("pen results sheet", 10000,
                () -> fragments.findFragmentByTag("IPBottomSheetDialogFragment") != null);

        Tag sensor = StandIns.sensorTag(SensorTag.memoryImage(SensorTag.FAMILY_PLAIN, SensorTag.STATE_NEW, 0, 0, 0,
                new byte[]{1, 2, 3, 4, 5, 6}, 0));
        shadowOf(adapter).dispatchTagDiscovered(sensor);
        fragments.executePendingTransactions();
        Fragment scan = fragments.findFragmentByTag("ScanSensorFragment");
        assertNotNull(scan);
        assertEquals(sensor, scan.requireArguments().getParcelable("Tag"));
    }

    /** With network time off, each resume asks to turn it on (and no agreement check runs); confirm opens the date settings. */
    @Test
    public void networkTimeOffPromptOpensDateSettings() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        ActivityController<HomeActivity> home = startHome(homeIntent());
        assertTrue(confirmLatestDialog().contains(app.getString(R.string.error_networktime_disabled)));
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(home.get()).getNextStartedActivity().getAction());
        leaveAndReturn(home);
        assertTrue(confirmLatestDialog().contains(app.getString(R.string.error_networktime_disabled)));
        assertFalse(home.get().lastAgreementCheckTime.isSet());
    }

    /**
     * The signed-in start, whose first resume asks the document service for the agreement versions
     * (newer than the accepted ones: re-offered), then a new sensor scanned on the home: the intent of
     * the home it opens; the first home has stopped.
     */
    private Intent sensorStartedAfterTheCheck() {
        ActivityController<HomeActivity> home = startHome(homeIntent());
        StartPath.awaitUntil("agreement check", 10000, () -> home.get().lastAgreementCheckTime.isSet());
        checkedAt = home.get().lastAgreementCheckTime.get();
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        Tag sensor = StandIns.sensorTag(SensorTag.memoryImage(SensorTag.FAMILY_PLAIN, SensorTag.STATE_NEW, 0, 0, 0,
                new byte[]{1, 2, 3, 4, 5, 6}, 0));
        home.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, sensor));
        Intent warmup = StartPath.awaitStarted(home.get(), 10000);
        home.pause().stop();
        return warmup;
    }

    /** After the daily check, once a sensor runs, the home opens the agreement screen with the newer versions. */
    @Test
    public void dailyAgreementCheckLeadsToReConsent() {
        Intent warmup = sensorStartedAfterTheCheck();
        clock.offset += 60_000;
        ActivityController<HomeActivity> next = startHome(warmup);

        Intent agreements = StartPath.awaitStarted(next.get(), 10000);
        assertEquals(AgreementView.class.getName(), agreements.getComponent().getClassName());
        assertEquals(List.of(AgreementType.TERMS_OF_USE, AgreementType.PRIVACY_NOTICE), offeredTypes(agreements));
        assertEquals(List.of(1, 1), agreements.getIntegerArrayListExtra("pending_versions"));
        assertEquals(checkedAt, (long) next.get().lastAgreementCheckTime.get()); // not a day later yet
    }

    /**
     * With the HIPAA feature on, the daily check takes the consent the account service holds: one
     * never answered (or declined) is offered again on home; once the service holds it accepted (asked
     * for after an app update), it is not.
     */
    @Test
    public void unansweredHipaaConsentIsOfferedAgainUntilAccepted() {
        App.featureFlags.setEnabled(FeatureFlag.HipaaAuth, true);
        Intent warmup = sensorStartedAfterTheCheck();
        clock.offset += 60_000;
        ActivityController<HomeActivity> home = startHome(warmup);
        assertTrue(offeredTypes(StartPath.awaitStarted(home.get(), 10000)).contains(AgreementType.HIPAA));

        StandIns.account().account(email).hipaa = System.currentTimeMillis();
        PreferenceEditors.getEditor(app, false).putBoolean("query_for_consent_status", true).apply();
        clock.offset += 2 * 24 * 3600_000L;
        leaveAndReturn(home);
        StartPath.awaitUntil("consent status", 10000, () -> App.appComponent.hipaaConsentTimeProvider.get().get() > 0);
        StartPath.idle();
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // the offer made while the statuses were being asked for
        }
        leaveAndReturn(home);
        assertFalse(offeredTypes(StartPath.awaitStarted(home.get(), 10000)).contains(AgreementType.HIPAA));
    }

    /** A resume up to 5 s after the last pause offers nothing; a later one does. */
    @Test
    public void reConsentWaitsFiveSecondsAfterAPause() {
        Intent warmup = sensorStartedAfterTheCheck();
        clock.offset += 3_000;
        ActivityController<HomeActivity> next = startHome(warmup);
        assertNull(shadowOf(next.get()).getNextStartedActivity());

        next.pause().stop();
        clock.offset += 5_001;
        next.restart().resume();
        assertEquals(AgreementView.class.getName(), StartPath.awaitStarted(next.get(), 10000).getComponent().getClassName());
    }

    /**
     * Tags that come by intent instead of the screen's own reader: a pen tag is not read but asks
     * to scan again; a sensor tag read in the background asks to scan again, whose OK lets scans in again.
     */
    @Test
    public void tagsByIntentAskToScanAgain() {
        ActivityController<HomeActivity> home = startHome(homeIntent());
        Tag pen = StandIns.penTag(PenTagImage.image(PenTagImage.MODEL_6, PenTagImage.COLOR_RED, 5L, "PN00000005",
                0x11, 1, 50_000L, new int[][]{{1, 600, 40, 0}}));
        home.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, pen));
        assertTrue(confirmLatestDialog().contains(app.getString(R.string.novo_insulinPenScan_scanAgain)));
        assertFalse(App.pendingStart);

        Tag sensor = StandIns.sensorTag(SensorTag.memoryImage(SensorTag.FAMILY_PLAIN, SensorTag.STATE_NEW, 0, 0, 0,
                new byte[]{1, 2, 3, 4, 5, 6}, 0));
        home.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, sensor)
                .putExtra("from_background_sensor_scan", true));
        assertTrue(App.nfcScanActive);
        assertTrue(confirm(home.get().errorDialog).contains(app.getString(R.string.errorScanAgain)));
        assertFalse(App.nfcScanActive);
    }
}
