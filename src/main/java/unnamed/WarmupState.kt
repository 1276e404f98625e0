package unnamed

import com.torvodor.app.core.App

/** The warm-up of the current sensor, as last read by refresh(): enabled once a sensor runs, ready after its warm-up. */
object WarmupState {
    @JvmField
    var enabled: Boolean = false

    private var ready: Boolean = false

    @JvmStatic
    fun refresh() {
        val state = App.appComponent?.sensorControllerProvider?.get()?.state ?: SensorState.NONE
        enabled = state == SensorState.IN_WARMUP || state == SensorState.READY
        ready = state == SensorState.READY
    }

    @JvmStatic
    fun isReady(): Boolean = ready
}
