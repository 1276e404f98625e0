/*
 * Relays alarm notification actions without showing any UI. It reads the intent action and the
 * optional alarm-type extra, then forwards a matching request to GlucoseAlarmService through
 * enqueue; a tap also brings up HomeActivity. The activity finishes on every path, so it never
 * stays on screen.
 */
package com.torvodor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvodor.app.services.GlucoseAlarmService;

import unnamed.AlarmType;
import unnamed.Logger2;
import unnamed.StringFormatter;

public class AlarmTrampolineActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String intentAction = intent.getAction();

        // Without an action there is nothing to route, so the activity closes at once and nothing
        // is enqueued or logged.
        if (intentAction == null) {
            finish();
            return;
        }

        Logger2.debug(StringFormatter.concat("Processing alarm action: ", intentAction));

        // Stays null when the launching intent carries no type, and that null is still put into
        // every forwarded intent, so receivers must cope with a missing type.
        AlarmType intentExtra = null;
        if (intent.getSerializableExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE") != null) {
            intentExtra = (AlarmType) intent.getSerializableExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE");
        }
        switch (intentAction) {
            // A dismissal is only forwarded to the service, with the same action and type.
            case "com.freestylelibre.app.es.action.ALARM_DISMISSED":
                Intent dismissRequest = new Intent(AlarmTrampolineActivity.this, GlucoseAlarmService.class);
                dismissRequest.setAction("com.freestylelibre.app.es.action.ALARM_DISMISSED");
                dismissRequest.putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", intentExtra);
                GlucoseAlarmService.enqueue(AlarmTrampolineActivity.this, dismissRequest);
                break;
            // A cleared alarm is forwarded with the same action and type plus IS_USER_CLEARED set
            // to true.
            case "com.freestylelibre.app.es.action.ALARM_CLEARED":
                Logger2.debug("Creating user cleared intent");
                Intent userClearedRequest = new Intent(AlarmTrampolineActivity.this, AlarmTrampolineActivity.class);
                userClearedRequest.putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", intentExtra);
                userClearedRequest.putExtra("com.freestylelibre.app.es.extras.IS_USER_CLEARED", true);
                userClearedRequest.setAction("com.freestylelibre.app.es.action.ALARM_CLEARED");
                GlucoseAlarmService.enqueue(AlarmTrampolineActivity.this, userClearedRequest);
                break;
            // A tap is reported to the service first and then opens the home screen, which also
            // receives the alarm type.
            case "com.freestylelibre.app.es.action.ALARM_TAPPED":
                Intent alarmServiceIntent = new Intent(AlarmTrampolineActivity.this, GlucoseAlarmService.class);
                alarmServiceIntent.setAction("com.freestylelibre.app.es.action.ALARM_TAPPED");
                alarmServiceIntent.putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", intentExtra);
                GlucoseAlarmService.enqueue(AlarmTrampolineActivity.this, alarmServiceIntent);
                final Intent homeIntent = new Intent(this, HomeActivity.class);
                // Together these flags start HomeActivity as the root of a fresh task and clear
                // whatever activities were in it before.
                homeIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                homeIntent.putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", intentExtra);
                startActivity(homeIntent);
                break;
            default:
                break;
        }

        // Reached by every handled and unhandled action, including the default branch.
        finish();
    }
}
