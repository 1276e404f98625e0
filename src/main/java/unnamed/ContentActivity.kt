package unnamed

import android.content.SharedPreferences
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import com.torvodor.app.core.alarms.AlarmsManager
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.common.BaseActivity

/**
 * A main screen of the app (the home screen): its layout, its screen id and its item of the
 * navigation, and the injected helpers such a screen reads.
 */
abstract class ContentActivity : BaseActivity() {
    abstract val layoutId: Int
    abstract val screenId: ScreenId
    abstract val navigationItemId: Int

    /** Tells whether the sensor was joined late (its alarms can't be used). */
    lateinit var lateJoinChecker: AlarmsManager
    var notificationStore: BleController? = null
    var sensorCache: SensorController? = null
    var sensorStore: GlucoseSource? = null
    var sessionStore: ResetCallbackHolder<NetworkStatus>? = null

    // Injected as well; the ones named after a base-screen field are that field.
    var consentRepository: AgreementManager? = null
    var preferenceStore: SharedPreferences? = null
    var networkMonitor: ResetCallbackHolder<NetworkStatus>? = null
    var consentStore: ConsentTracker? = null
    var alarmStore: AlarmsManager? = null

    var mTimeFunctions: TimeOsFunctions
        get() = timeFunctions
        set(value) {
            timeFunctions = value
        }

    var syncCounter: MutableValue<Long>?
        get() = lastAgreementCheckTime
        set(value) {
            lastAgreementCheckTime = value
        }

    var deviceSettings: ResetCallbackHolder<NetworkService>?
        get() = networkStatus
        set(value) {
            networkStatus = value
        }

    var sensorConfig: MutableValue<Long>?
        get() = lastSyncTime
        set(value) {
            lastSyncTime = value
        }

    var sensorHistory: MutableValue<Long>?
        get() = lastScanTime
        set(value) {
            lastScanTime = value
        }
}
