/*
 * Forwards alarm events to GlucoseAlarmService. Each method builds an Intent for that service,
 * with an action naming the event and the alarm type as an extra, and passes it to
 * GlucoseAlarmService.enqueueAlarm. Both do nothing when the context is null.
 */
package unnamed

import android.content.Intent
import com.torvodor.app.core.App
import com.torvodor.app.services.GlucoseAlarmService

class AlarmNotifier : AlarmListener {
    override fun triggerAlarm(
        context: App?, type: AlarmType,
        glucoseStateInformation: GlucoseStateCalculator.GlucoseInformation?
    ) {
        if (context != null) {
            // The signal-loss check only adds a second log line; the Intent is built the same way
            // for every type.
            Logger.log("ADCFSLLINK-11670 calling enqueueWork with type %s", type)
            if (type == AlarmType.SIGNAL_LOSS) {
                Logger.log("ADCFSLLINK-11670 type was signal_loss")
            }
            val clazz = GlucoseAlarmService::class.java
            val intent = Intent(context, clazz)
                .setAction("com.freestylelibre.app.es.action.ALARM_TRIGGERED")
            intent.putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", type)
            intent.putExtra("glucose_state_calculator::glucose_information", glucoseStateInformation)
            GlucoseAlarmService.enqueueAlarm(context, intent)
        }
    }

    override fun clearAlarm(context: App?, type: AlarmType) {
        if (context != null) {
            val clazz = GlucoseAlarmService::class.java
            val intent = Intent(context, clazz)
                .setAction("com.freestylelibre.app.es.action.ALARM_CLEARED")
            // Alarms cleared through this path are marked as not cleared by the user.
            intent.putExtra("com.freestylelibre.app.es.extras.IS_USER_CLEARED", false)
            intent.putExtra("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE", type)
            GlucoseAlarmService.enqueueAlarm(context, intent)
        }
    }
}
