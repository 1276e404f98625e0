package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.Sensor;
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;

import org.joda.time.DateTime;

/**
 * The Bluetooth link to a streaming sensor: keeps the sensor to stream from (serial number and BLE
 * address), connects to it over GATT while Bluetooth is on, reconnects after a lost connection, and
 * follows the adapter being switched on and off.
 */
@SuppressLint("MissingPermission")
public final class BleController {
    /** Delay before a reconnect after a lost connection. */
    public static final long RECONNECT_DELAY_MILLIS = 10_000L;

    public final Context context;
    public final GlucoseSource glucoseSource;
    public final SharedPreferences preferences;
    public final AlarmsManager alarms;
    public final TimeOsFunctions timeFunctions;
    public final ConsentTracker analytics;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice remoteDevice;
    public BluetoothGatt gatt;
    public volatile String activeSerialNumber;
    public byte[] activeAddress;
    public boolean enabled = true;
    /** Set while a reconnect is pending; schedule runs it. */
    public Runnable reconnectTask;

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                Logger2.info("Bluetooth turned on");
                AlarmsManager.settings.bluetoothEnabled = true;
                // the alarms are worked out again at once ("alarms unavailable" goes up or down)
                alarms.alarmStore.update(AlarmsManager.currentSettings(), null);
                if (activeSerialNumber != null) {
                    reconnectTask = new ReconnectTask();
                    schedule(0L);
                }
            } else if (state == BluetoothAdapter.STATE_OFF) {
                Logger2.info("Bluetooth turned off");
                AlarmsManager.settings.bluetoothEnabled = false;
                alarms.alarmStore.update(AlarmsManager.currentSettings(), null);
                closeGatt();
            }
        }
    };

    public BleController(App app, GlucoseSource glucoseSource, SharedPreferences preferences, AlarmsManager alarms,
                         TimeOsFunctions timeFunctions, ConsentTracker analytics) {
        this.context = app;
        this.glucoseSource = glucoseSource;
        this.preferences = preferences;
        this.alarms = alarms;
        this.timeFunctions = timeFunctions;
        this.analytics = analytics;
    }

    /** Runs the pending reconnect after delayMillis. */
    public void schedule(long delayMillis) {
        Runnable task = reconnectTask;
        if (task != null) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, delayMillis);
        }
    }

    /** Connects to the selected sensor when it streams and its device is known. */
    public void start() {
        if (!enabled) {
            return;
        }
        Sensor<DateTime> sensor = glucoseSource != null ? glucoseSource.getCurrentSensor() : null;
        if (sensor != null && sensor.getStreamingAvailable() && sensor.getBleAddress() != null) {
            connect(sensor.getSerialNumber(), sensor.getBleAddress(), true);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            reset();
        }
    }

    /** reset(), under the name the data wipe uses when it shuts Bluetooth down. */
    public void shutdown() {
        reset();
    }

    /** Drops the connection and the sensor it was for. */
    public synchronized void reset() {
        if (reconnectTask != null) {
            handler.removeCallbacks(reconnectTask);
            reconnectTask = null;
        }
        closeGatt();
        activeSerialNumber = null;
        activeAddress = null;
    }

    /** The sensor to stream from; a null serial number stops streaming. */
    public void setSensor(String serialNumber, byte[] address, boolean joined) {
        if (serialNumber == null || address == null || address.length < 6) {
            reset();
            return;
        }
        connect(serialNumber, address, !joined);
    }

    /**
     * Connects to the sensor's device. The address bytes are stored back to front, so they are read
     * from the sixth byte down (01 02 03 04 05 06 gives "06:05:04:03:02:01").
     */
    public synchronized void connect(String serialNumber, byte[] address, boolean autoConnect) {
        if (serialNumber == null || address == null || address.length < 6) {
            return;
        }
        if (serialNumber.equals(activeSerialNumber) && gatt != null) {
            return;
        }
        closeGatt();
        activeSerialNumber = serialNumber;
        activeAddress = address;
        if (!enabled || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Logger2.info("Bluetooth unavailable, %s will connect when it is on", serialNumber);
            return;
        }
        String formatted = formatAddress(address);
        if (!BluetoothAdapter.checkBluetoothAddress(formatted)) {
            Logger2.warn("Invalid BLE address %s", formatted);
            return;
        }
        remoteDevice = bluetoothAdapter.getRemoteDevice(formatted);
        Logger2.info("Connecting to sensor %s at %s", serialNumber, formatted);
        gatt = remoteDevice.connectGatt(context, autoConnect, new GattCallback());
    }

    public static String formatAddress(byte[] address) {
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                address[5], address[4], address[3], address[2], address[1], address[0]);
    }

    /** The BLE watchdog: barks (and reconnects) when a connected sensor sends nothing for a while. */
    private WatchDogBase watchDog() {
        App app = App.fromContext(context);
        return app != null ? app.watchDogRegistry.get("WATCHDOG_BLUETOOTH") : null;
    }

    private synchronized void closeGatt() {
        BluetoothGatt current = gatt;
        gatt = null;
        WatchDogBase watchDog = watchDog();
        if (watchDog != null) {
            watchDog.stop();
        }
        if (current != null) {
            current.disconnect();
            current.close();
        }
    }

    private final class ReconnectTask implements Runnable {
        @Override
        public void run() {
            reconnectTask = null;
            String serial = activeSerialNumber;
            byte[] address = activeAddress;
            if (serial != null && address != null) {
                synchronized (BleController.this) {
                    activeSerialNumber = null;
                }
                connect(serial, address, true);
            }
        }
    }

    private final class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger2.info("BLE connected to %s", activeSerialNumber);
                WatchDogBase watchDog = watchDog();
                if (watchDog != null) {
                    watchDog.start();
                }
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger2.info("BLE connection to %s lost (status %d)", activeSerialNumber, status);
                handler.post(() -> {
                    closeGatt();
                    if (activeSerialNumber != null && enabled) {
                        reconnectTask = new ReconnectTask();
                        schedule(RECONNECT_DELAY_MILLIS);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            WatchDogBase watchDog = watchDog();
            if (watchDog != null) {
                watchDog.pet();
            }
        }
    }
}
