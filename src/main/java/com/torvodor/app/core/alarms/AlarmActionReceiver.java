/*
 * Turns taps and clears on glucose alarm notifications into requests for GlucoseAlarmService. It
 * reads the alarm code from the broadcast, maps it with AlarmType.fromCode, and sends the same
 * action with that type to the service. A tap also brings HomeActivity to the front.
 */
package com.torvodor.app.core.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvodor.app.services.GlucoseAlarmService;
import com.torvodor.app.ui.HomeActivity;

import unnamed.AlarmType;

public class AlarmActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action, or with no notification-type extra (the default is -1), is
        // dropped before any type lookup.
        if (action == null) {
            return;
        }
        int notificationType = intent.getIntExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", -1);
        if (notificationType == -1) {
            return;
        }

        final AlarmType alertType = AlarmType.fromCode(notificationType);
        switch (action) {
            case "com.freestylelibre.app.es.action.ALARM_DISMISSED":
                GlucoseAlarmService.startService(
                        context,
                        new Intent(action).putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", alertType));
                break;

            case "com.freestylelibre.app.es.action.ALARM_CLEARED":
                // The IS_USER_CLEARED flag is set to true only on this path; the dismiss and tap
                // requests leave it out.
                GlucoseAlarmService.startService(
                        context,
                        new Intent(action).putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", alertType)
                                .putExtra("com.freestylelibre.app.es.extras.IS_USER_CLEARED", true));
                break;

            case "com.freestylelibre.app.es.action.ALARM_TAPPED":
                GlucoseAlarmService.startService(
                        context,
                        new Intent(action).putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", alertType));

                Intent startApp = new Intent(context, HomeActivity.class);
                // NEW_TASK is needed because a receiver context is not an activity, and together
                // with CLEAR_TASK it starts HomeActivity in a fresh task.
                startApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The activity gets the numeric code, while the service intents above carry the
                // AlarmType value itself.
                startApp.putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", alertType.code);
                context.startActivity(startApp);
                break;
        }
    }
}
