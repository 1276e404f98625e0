package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ActivationSerialNumberCallback
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.AllowEnablingStreamingPreviouslyStartedSensorPredicate
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.AllowJoiningPreviouslyStartedSensorPredicate
import com.torvodor.app.core.App

/** Joins a sensor started elsewhere when it is the pending (account's) sensor or joining is allowed. */
class PendingSerialJoinPredicate(
    private val sensorModule: SensorModule,
    private val pendingSerial: MutableValue<String>
) : AllowJoiningPreviouslyStartedSensorPredicate {
    override fun test(serialNumber: String?): Boolean =
        (serialNumber != null && serialNumber == pendingSerial.get()) || sensorModule.allowsJoining()
}

/** Turns on streaming for a joined sensor only when it is the pending (account's) sensor. */
class PreviousSensorStreamingPredicate(
    private val pendingSerial: MutableValue<String>
) : AllowEnablingStreamingPreviouslyStartedSensorPredicate {
    override fun test(serialNumber: String?): Boolean = serialNumber != null && serialNumber == pendingSerial.get()
}

/** Stores the serial of the sensor being activated, so an interrupted activation can be resumed. */
class ActivationSerialCallback : ActivationSerialNumberCallback {
    override fun onActivationSerialNumber(serialNumber: String?) {
        App.appPreferences?.edit()?.putString("activation_in_progress_serial", serialNumber ?: "")?.apply()
    }
}
