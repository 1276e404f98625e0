package unnamed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

/** Whether the phone's Bluetooth is off (no adapter counts as off), as last checked by update(). */
object BluetoothMonitor {
    @JvmField
    var bluetoothDisabled: Boolean = false

    /** Reads the adapter's state now. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun update() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        bluetoothDisabled = adapter == null || !adapter.isEnabled
    }

    @JvmStatic
    fun isBluetoothOff(): Boolean = bluetoothDisabled
}
