/*
 * Reacts to a watchdog bark in two steps. First it reconnects the active sensor over BLE, but only
 * when the sensor can stream and has an address. Then it sends an analytics event that carries the
 * trigger context when one is set. The bark interval and the intent action are supplied to
 * WatchDogBase through the overrides.
 */
package unnamed

import android.content.Context
import android.content.Intent

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor
import com.torvodor.app.core.App

import java.util.HashMap

import org.joda.time.DateTime

class BleWatchDog(context: Context) : WatchDogBase(context) {

    /**
     * Default of 120, handed to the base class only through getBarkInterval, so changing it at
     * runtime changes what the next getBarkInterval call reports.
     */
    var barkIntervalSeconds = 120
    var context: Context = context

    override fun onBark() {
        val watchdogTag = "[WatchDog][${this.javaClass.simpleName}]"
        Logger2.log("$watchdogTag barked. Resetting BLE connection...")

        val app: App? = App.fromContext(this.context)

        if (app != null) {
            val sensor: Sensor<DateTime>? = app.sensorStore.get().activeSensor()

            if (sensor != null) {
                val bleAddress: ByteArray? = sensor.bleAddress
                // A null address is logged as "None"; the reconnect below still needs a non-null
                // address, so this log can appear without any reconnect following.
                Logger2.log("Sensor %s (%s) activated, reconnecting", sensor.serialNumber, bleAddress ?: "None")

                // Both conditions must hold: a sensor that cannot stream, or one with no stored
                // address, gets only the logs above and no connect call.
                if (sensor.getStreamingAvailable() && bleAddress != null) {
                    Logger2.log("BLE Streaming available")

                    // Clears the helper's active serial number while holding the helper's lock,
                    // before connect is called with the same sensor's serial, address and true.
                    synchronized(app.bluetoothHelper) {
                        Logger2.log("Reseting the active device serial number")
                        app.bluetoothHelper.activeSerialNumber = null
                    }

                    app.bluetoothHelper.connect(
                        sensor.serialNumber,
                        bleAddress,
                        true
                    )
                }
            } else {
                Logger2.log("No sensor so ignoring ble reconnect")
            }
        }

        // Stays empty when triggerContext is null, so the event is then sent with no parameters.
        val params = HashMap<String, String>()
        run {
            val context: String? = triggerContext
            if (context != null) {
                params["context"] = context
            }
        }

        // Looked up again, independently of the reconnect branch, so the hang event is sent even
        // when there was no sensor or no reconnect.
        val app2 = App.fromContext(this.context)
        if (app2 != null) {
            val eventName = "ble_connection_hang_detected"
            Logger2.log("[FB] Logging event %s", eventName)
            val event = app2.analytics.createEvent(eventName)
            Logger2.log("[FB] Attributes %s %s", params.keys, params.values)
            for ((key, value) in params) {
                event.putParam(key, value)
            }
            event.send()
        }
    }

    override fun onStop() {}

    override fun getBarkInterval(): Int {
        return barkIntervalSeconds
    }

    override fun configureIntent(intent: Intent): Intent {
        // Overwrites any action the caller set and returns the same intent instance.
        intent.action = "WATCHDOG_BLUETOOTH"
        return intent
    }

    companion object

}
