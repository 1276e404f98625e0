package unnamed

/** A change of the app's sensor, kept by the component's sensorEventProvider. */
class SensorEvent(val serialNumber: String?, val type: Type) {
    enum class Type { ACTIVATED, ENDED }
}
