package com.torvodor.app.services

import androidx.core.app.JobIntentService
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import unnamed.Logger2
import unnamed.SensorState

/**
 * Keeps the sensor status notification in step with the sensor: started with notify = true it
 * posts the current sensor state (ready, warming up, ended); with notify = false it clears it.
 * With ACTION_SENSOR_TERMINATED it shows the sensor-terminated notification again. It runs as a
 * queued job (enqueue), so the app can start it while in the background (App.onCreate).
 */
class SensorAlarmService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val manager = NotificationManagerCompat.from(this)
        if (intent.action == ACTION_SENSOR_TERMINATED) {
            val terminated = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notify_unavailable_grey_red)
                .setContentTitle(getString(R.string.sensorStatusTitle))
                .setContentText(getString(R.string.errorMsgSensorTerminated))
                .setOnlyAlertOnce(true)
                .build()
            try {
                manager.notify(NOTIFICATION_ID, terminated)
            } catch (e: SecurityException) {
                Logger2.warn("No permission to post the sensor terminated notification")
            }
            return
        }
        val notify = intent.getBooleanExtra(EXTRA_NOTIFY, false)
        val controller = App.fromContext(this)?.sensorStore?.get() as? unnamed.SensorController
        val state = controller?.state ?: SensorState.NONE
        Logger2.info("Sensor status notification: notify=%s state=%s", notify, state)
        if (!notify || state == SensorState.NONE) {
            manager.cancel(NOTIFICATION_ID)
        } else {
            val text = when (state) {
                SensorState.IN_WARMUP -> R.string.sensorStatusWarmup
                SensorState.READY -> R.string.sensorStatusReady
                else -> R.string.sensorExpired
            }
            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notify_unavailable_grey_red)
                .setContentTitle(getString(R.string.sensorStatusTitle))
                .setContentText(getString(text))
                .setOnlyAlertOnce(true)
                .build()
            try {
                manager.notify(NOTIFICATION_ID, notification)
            } catch (e: SecurityException) {
                Logger2.warn("No permission to post the sensor status notification")
            }
        }
    }

    companion object {
        const val EXTRA_NOTIFY = "notify_sensor_status"
        const val CHANNEL_ID = "sensorStatusChannelId"
        const val NOTIFICATION_ID = 4101
        const val ACTION_SENSOR_TERMINATED = "com.freestylelibre.app.es.action.SENSOR_TERMINATED"
        const val jobId = 4102

        /** Queues intent for this service (a job, so it also works from the background). */
        @JvmStatic
        fun enqueue(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, SensorAlarmService::class.java, jobId, intent)
        }

        @JvmStatic
        fun newIntent(context: Context, notify: Boolean): Intent =
            Intent(context, SensorAlarmService::class.java).putExtra(EXTRA_NOTIFY, notify)

        @JvmStatic
        fun start(context: Context, intent: Intent) {
            enqueue(context, intent)
        }
    }
}
