/*
 * Sound picker for a glucose or signal-loss alarm. onCreate builds one SoundOption per entry of
 * alarmNameResIds and marks the one whose title equals the menu item's previousSound. On each pick
 * the adapter calls soundSelectedCallback, which records the choice and plays a preview. Save
 * writes the chosen or previous index through setSoundForAlarm, while Cancel only logs an event;
 * both finish, and onPause stops any preview still playing.
 */
package com.torvodor.app.ui.alarm.activity;

import android.app.AlarmManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freestylelibre.app.es.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.ActivityComponent;
import unnamed.ActivityComponentImpl;
import unnamed.BaseActivity;
import unnamed.AlarmMenuItemViewModel;
import unnamed.SoundAdapter;
import unnamed.SoundOption;

public class AlarmSetupGlucoseSoundActivity extends BaseActivity {

    public RecyclerView soundList;

    public AlarmMenuItemViewModel menuItem;

    /**
     * Preview currently playing, if any; it is replaced on each pick and stopped on pause.
     */
    public Ringtone ringtone;

    /**
     * Position of the preselected option; stays 0 when no title matches previousSound.
     */
    public int selectedIndex = 0;

    public com.torvodor.app.core.alarms.AlarmsManager alarmSettings;

    public ArrayList sounds;

    /**
     * Null until the user taps an option, which tells onClickSave to keep the previous index.
     */
    public SoundOption selectedSound;

    public final Function1<Object, Object> soundSelectedCallback;

    @Override
    public final void injectComponent(ActivityComponent activityComponent) {
        ActivityComponentImpl component = (ActivityComponentImpl) activityComponent;
        appConfig = component.appConfigProvider.get();
        userPreferences = component.userPreferencesProvider.get();
        clock = component.clockProvider.get();
        appContext = component.appContextProvider.get();
        sensorRepository = component.sensorRepositoryProvider.get();
        networkMonitor = component.networkMonitorProvider.get();
        startIntentProvider = component.startIntentProvider;
        navigatorProvider = component.navigatorProvider;
        dialogFactoryProvider = component.dialogFactoryProvider;
        dndOverrideSetting = component.dndOverrideEnabledProvider.get();
        unitProvider = component.glucoseUnitProvider;
        AlarmManager alarmManager = component.alarmManagerProvider.get();
        analytics = component.analyticsProvider.get();
        permissionChecker = component.permissionCheckerProvider.get();
        notificationHelper = component.notificationHelperProvider.get();
        alarmsManager = component.alarmsManagerProvider.get();
        alarmNotificationHelper = component.notificationHelperProvider.get();
        alarmSettings = component.alarmsManagerProvider.get();
    }

    /**
     * A missing menu item leaves the title empty, which matches neither glucose string and so logs
     * the signal-loss cancel event.
     */
    public void onClickCancel(View view) {
        String alarmType = "";

        if (menuItem != null)
            alarmType = this.menuItem.resolveMenuName(this);

        if (alarmType.equals(getString(R.string.alarm_low_glucose))) {
            analytics.event("didPress_CancelLowGlucoseAlarmSound").send();
        } else if (alarmType.equals(getString(R.string.alarm_high_glucose))) {
            analytics.event("didPress_CancelHighGlucoseAlarmSound").send();
        } else {
            analytics.event("didPress_CancelSignalLossAlarmSound").send();
        }

        finish();
    }

    public void onClickSave(View view) {
        int soundIndex;

        // Without a new pick the previous index is saved again, or 0 if there is no menu item;
        // e.g. previousSoundIndex 3 with no tap saves 3.
        if (this.selectedSound == null) {
            soundIndex = 0;
            if (menuItem != null) {
                soundIndex = menuItem.previousSoundIndex;
            }
        } else {
            soundIndex = selectedSound.index;
        }
        String alarmType = "";

        if (menuItem != null)
            alarmType = this.menuItem.resolveMenuName(this);

        // Branches on the resolved title like onClickCancel does; anything that is neither low nor
        // high glucose, including an empty title, is saved as the signal-loss sound.
        if (alarmType.equals(getString(R.string.alarm_low_glucose))) {
            alarmSettings.setSoundForAlarm(3, soundIndex);
            analytics.event("didPress_SaveLowGlucoseAlarmSound").send();
        } else if (alarmType.equals(getString(R.string.alarm_high_glucose))) {
            alarmSettings.setSoundForAlarm(2, soundIndex);
            analytics.event("didPress_SaveHighGlucoseAlarmSound").send();
        } else {
            alarmSettings.setSoundForAlarm(5, soundIndex);
            analytics.event("didPress_SaveSignalLossAlarmSound").send();

        }

        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setup_sound_glucose);
        soundList = findViewById(R.id.soundListView);
        menuItem = getIntent().getParcelableExtra("MenuItem");

        if (menuItem != null)
            setTitle(menuItem.menuName);

        sounds = new ArrayList();

        // Indices follow alarmNameResIds order, so a SoundOption's index is the same number that
        // setSoundForAlarm stores and that the settings screens look up in alarmNameResIds.
        for (int i = 0; i < alarmNameResIds.length; i++) {
            String title = getString(alarmNameResIds[i]);
            SoundOption soundOption = new SoundOption(title, i);

            String alarmType = "";

            if (menuItem != null)
                alarmType = menuItem.previousSound;

            // If two titles both equal previousSound, each is marked selected but selectedIndex
            // keeps the last one.
            if (title.equals(alarmType)) {
                selectedIndex = i;
                soundOption.selected.set(true);
            }

            sounds.add(soundOption);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        soundList.setLayoutManager(layoutManager);
        soundList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter gets the list, the preselected position and the callback that reacts to
        // picks.
        final SoundAdapter adapter = new SoundAdapter(sounds, selectedIndex, soundSelectedCallback);

        soundList.setAdapter(adapter);
    }

    @Override
    public final void onPause() {
        // Stops the preview so it does not keep sounding once the screen is left.
        if (ringtone != null)
            ringtone.stop();
        super.onPause();
    }

    public AlarmSetupGlucoseSoundActivity() {
        // Built in the constructor because the field is final and must be set before onCreate
        // hands it to the adapter.
        this.soundSelectedCallback = (Function1<Object, Object>) (new Function1<Object, Object>() {
            @Override
            public final Object invoke(@NonNull Object item) {
                SoundOption sound = (SoundOption) item;
                AlarmSetupGlucoseSoundActivity.this.selectedSound = sound;
                // Stops the previous preview so only one plays at a time.
                if (ringtone != null)
                    ringtone.stop();
                Uri notification;
                // Requires menuItem to be set, since it is dereferenced here without a check.
                String type = AlarmSetupGlucoseSoundActivity.this.menuItem.resolveMenuName(AlarmSetupGlucoseSoundActivity.this);

                // Index 0 plays a bundled tone chosen by alarm type, defaulting to the signal-loss
                // tone. Every other index previews the same system default notification sound
                // (RingtoneManager type 2).
                if (sound.index == 0) {

                    int tone = R.raw.signal_loss_alarm_custom_tone;

                    if (type.equals(getString(R.string.alarm_low_glucose)))
                        tone = R.raw.low_alarm_custom_tone;
                    else if (type.equals(getString(R.string.alarm_high_glucose)))
                        tone = R.raw.high_alarm_custom_tone;

                    // Builds an android.resource URI from the package name and the numeric
                    // resource id.
                    notification = (Uri) Uri.parse(String.format("android.resource://%s/%s", getPackageName(), tone));
                } else {
                    notification = (Uri) RingtoneManager.getDefaultUri(2);
                }


                ringtone = (Ringtone) RingtoneManager.getRingtone(AlarmSetupGlucoseSoundActivity.this.getApplicationContext(), (Uri) notification);
                // The new Ringtone is kept in the field so the next pick or onPause can stop it.
                ringtone.play();
                return Unit.INSTANCE;
            }
        });
    }
}
