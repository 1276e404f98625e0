/*
 * Checks where the app goes when it starts, driving its screens under Robolectric. launch resolves
 * the launcher Intent through the package manager, builds that activity and returns the first
 * Intent it starts. follow builds whatever activity an Intent names and polls until that activity
 * starts another. With nothing stored, the launcher goes to the configuration download, which
 * leaves a configuration file and opens the app tour. With a downloaded configuration and a stored
 * user token, it goes straight to the home screen.
 */
package com.torvodor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.freestylelibre.app.es.R;
import com.torvodor.app.core.App;
import com.torvodor.app.ui.apptour.AppTourActivity;
import com.torvodor.app.ui.common.AppConfigurationDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIns;
import unnamed.AppConfigRepository;
import unnamed.AppPreferences;

/** The launcher (as the manifest names it) opens the screen the start-intent provider picks. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** Launches the manifest's launcher activity and gives the Intent it starts. */
    static Intent launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the splash screen's start-up code has already
        // chosen and started the next screen when this returns.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // getNextStartedActivity removes the Intent it returns, so a second call would not see the
        // same start.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Start: SplashActivity opens " + next.getComponent().getClassName());
        return next;
    }

    /** Runs the activity of the Intent until it starts the next one (its work may run off the main thread). */
    static Intent follow(Intent intent) throws InterruptedException {
        Class<? extends Activity> type;
        try {
            // The class is loaded by name so any screen can be followed. asSubclass throws if the
            // named class is not an Activity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A class that cannot be found becomes an assertion failure, which reports the test as
            // failed.
            throw new AssertionError(e);
        }
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Up to 100 rounds of 50 ms each gives background work about five seconds, plus the idle
        // time, to lead to a start.
        for (int i = 0; i < 100; i++) {
            // Work that background threads post back to the main looper only runs here, and the
            // start is recorded only once it has run.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " started nothing");
    }

    @Test
    public void freshInstallDownloadsTheConfigurationThenShowsTheTour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.connect(app);
        Intent first = launch(app);
        assertEquals(AppConfigurationDownloadActivity.class.getName(), first.getComponent().getClassName());

        Intent next = follow(first);
        // A configuration file is present only after the download screen has done its download
        // before moving on.
        assertTrue(App.configuration.isConfigFilePresent());
        assertEquals(AppTourActivity.class.getName(), next.getComponent().getClassName());
        AppTourActivity tour = Robolectric.buildActivity(AppTourActivity.class, next).setup().get();
        assertNotNull(tour.findViewById(R.id.getStartedNow));
    }

    @Test
    public void signedInUserGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.connect(app);
        // With the configuration already downloaded and the token stored below, the launcher skips
        // the download screen that the other test sees.
        new AppConfigRepository(app, App.configuration).download();
        // what the account repository stores on sign-in
        AppPreferences.Companion.setUserToken(app, "token-of-a-signed-in-user");

        Intent first = launch(app);
        assertEquals(HomeActivity.class.getName(), first.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, first).setup().get();
        assertTrue(home.findViewById(R.id.main_content).isShown());
    }
}
