package unnamed

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor
import org.joda.time.DateTime

/**
 * Reports the end of a sensor: stores its serial as the last logged ended sensor, and asks the home
 * screen for the ended or terminated dialog (flag for the next resume, and a broadcast for a home
 * screen that is up).
 */
class SensorTerminationReporter {
    companion object {
        fun reportExpired(context: Context, settings: AlarmSettings?, sensor: Sensor<DateTime>?) {
            Logger2.info("Sensor %s expired", sensor?.serialNumber)
            AppPreferences.setNeedSensorEndedNotificationOnHomeActivity(context, true)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("show_sensor_ended_modal"))
        }

        fun reportTerminated(context: Context, settings: AlarmSettings?, sensor: Sensor<DateTime>?, fromBle: Boolean, showDialog: Boolean) {
            Logger2.info("Sensor %s terminated (ble %s)", sensor?.serialNumber, fromBle)
            PreferenceEditors.getEditor(context, false)?.putString("last_logged_sensor_ended", sensor?.serialNumber ?: "")?.apply()
            if (showDialog) {
                AppPreferences.setNeedSensorTerminatedNotificationOnHomeActivity(context, true)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("show_sensor_terminated_modal"))
            }
        }
    }
}
