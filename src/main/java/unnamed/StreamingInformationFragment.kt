/*
 * Shows the latest streamed glucose reading with its trend arrow and alarm availability, and
 * replays a pending glucose alarm when the screen resumes. onCreateView binds the view model,
 * registers the preference and alarm-state listeners and starts glucose observation. refreshUI
 * reads the latest sensor exception and glucose, picks a trend arrow, works out alarm
 * availability, then passes the result to the view model and glucoseInfoLiveData and turns and
 * pads the arrow view. onDestroy removes the listeners. Injected fields are nullable, and a null
 * alarmsManager makes registration, replay and the availability checks take their null paths.
 */
package unnamed

import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.core.alarms.AlarmsManager
import com.torvodor.app.services.EventLogService

import java.sql.SQLException
import java.util.Date

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime

class StreamingInformationFragment : BaseFragment() {

    /**
     * Created lazily by viewModels with a factory that receives the current context, so it must
     * not be read before the fragment is attached.
     */
    val viewModel: StreamingViewModel by viewModels { StreamingViewModelFactory(context) }

    /**
     * Holds the last GlucoseInfo built by refreshUI; it is also set to null when no glucose
     * exists, so observers see the empty case too.
     */
    val glucoseInfoLiveData = LiveValue<GlucoseDisplayState.GlucoseInfo?>()

    /**
     * Fills fields only for a non-null component; the cast throws ClassCastException for any other
     * component type. Each get() call is separate, and three fields each take the alarms manager
     * and the glucose source providers.
     */
    override fun injectDependencies(component: AppComponent?) {
        if (component != null) {
            val cmp = component as AppComponentImpl
            appPreferences = cmp.appPreferencesProvider.get()
            baseGlucoseSource = cmp.glucoseSourceProvider.get()
            baseAlarmsManager = cmp.alarmsManagerProvider.get()
            glucoseUnits = cmp.glucoseUnitsProvider.get()
            sessionManager = cmp.sessionManagerProvider.get()
            screenGlucoseSource = cmp.glucoseSourceProvider.get()
            appDatabase = cmp.appDatabaseProvider.get()
            sensorRepository = cmp.sensorRepositoryProvider.get()
            screenAlarmsManager = cmp.alarmsManagerProvider.get()
            alarmsManager = cmp.alarmsManagerProvider.get()
            glucoseRepository = cmp.glucoseSourceProvider.get()
        }
    }

    private lateinit var binding: StreamingInformationBinding

    /**
     * The view lifecycle is set as lifecycle owner so bound LiveData stops when the view goes
     * away. contentLayout and glucoseArrow come from the binding, so both are null before the
     * first call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_streaming_information, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        contentLayout = binding.streamingInformationContainer

        val prefsName = context?.packageName
        // Opens the preferences file named after the package in mode 0 (private); with no context,
        // both the file and the listener registration are skipped.
        preferences = context?.getSharedPreferences(prefsName, 0)
        preferences?.registerOnSharedPreferenceChangeListener(preferenceListener)
        // Paired with the removals in onDestroy, which use the same listener instances held in
        // fields.
        alarmsManager?.stateListeners?.add(alarmsListener)

        val parentFragment = parentFragment
        // The parent becomes the interaction listener only if it implements the interface;
        // otherwise glucoseFragmentListener keeps its value.
        if (parentFragment is GlucoseChartFragment.OnGlucoseFragmentInteractionListener) {
            glucoseFragmentListener = parentFragment
        }

        val view = binding.root
        glucoseArrow = binding.streamingGlucoseArrow

        // observeGlucose runs only while the fragment is at least STARTED and is suspended
        // otherwise; it follows the fragment lifecycle, not the view lifecycle.
        lifecycleScope.launchWhenStarted {
            observeGlucose(view)
        }

        return view
    }

    /**
     * Work runs in a coroutine on lifecycleScope, so results arrive after this returns and are
     * dropped if the fragment is destroyed first.
     */
    fun refreshUI() {
        setCurrentDate(DateTime(Date()))
        Logger2.info("relevant preference changed for recent current glucose")

        lifecycleScope.launch {
            val sasException = awaitSensorReading()
            val glucose = awaitLatestGlucose()
            var latestTrendArrow = TrendArrow.NOT_DETERMINED
            // Trend arrow and time of the newest reading, taken from the current or the real-time reading
            val latestTimestampLocal = if (glucose != null) {
                // A current reading wins over a real-time one. A missing reading or a missing
                // timestamp yields 0, and the arrow stays NOT_DETERMINED.
                if (glucose.hasCurrentReading()) {
                    val lastCurrentReading = glucose.lastCurrentReading
                    if (lastCurrentReading != null) {
                        latestTrendArrow = lastCurrentReading.trendArrow
                        lastCurrentReading.timestampLocal?.millis ?: 0L
                    } else {
                        0L
                    }
                } else {
                    val lastRealtimeReading = glucose.lastRealtimeReading
                    if (lastRealtimeReading != null) {
                        latestTrendArrow = lastRealtimeReading.trendArrow
                        lastRealtimeReading.timestampLocal?.millis ?: 0L
                    } else {
                        0L
                    }
                }
            } else {
                0L
            }

            Logger2.info("latestGlucose=${glucose?.glucoseValue}")
            Logger2.info("latestTimeStampLocal=${DateTime(latestTimestampLocal)}")
            Logger2.info("latestTrendArrow=$latestTrendArrow")
            Logger2.info("glucoseTimeStampLocal=${glucose?.timestampLocal}")

            // checkAlarmAvailability refreshes the alarm state first, so the next line's
            // isSensorUnavailable sees that refreshed state.
            val alarmsStatus = checkAlarmAvailability()
            if (isSensorUnavailable()) BluetoothMonitor.bluetoothDisabled = true
            Logger2.info("alarmsAvailabilityStatus=$alarmsStatus")

            val info = when {
                glucose == null -> {
                    Logger2.error("glucose is null (no sensor) - not showing anything")
                    null
                }
                // Picks which arrow to trust. Example: reading at 10:00:00 and glucose at 10:01:30
                // differ by 90000 ms, more than 60000, so GlucoseInfo is built without the
                // reading's arrow; 10:00:00 against 10:00:40 differ by 40000 ms and keep
                // latestTrendArrow. With no reading the timestamp is 0, so the gap equals the
                // glucose time itself. If the glucose timestamp is also missing, the gap is 0 and
                // the else branch runs with NOT_DETERMINED.
                Math.abs(latestTimestampLocal - (glucose.timestampLocal?.millis ?: 0L)) > 60000L -> {
                    Logger2.warn("data is outside one minute - doesn't match - pulling trend arrow from calculation")
                    GlucoseDisplayState.GlucoseInfo(
                        glucose, glucoseUnits, sasException = sasException, alarmsAvailability = alarmsStatus
                    )
                }
                else -> {
                    Logger2.info("data is within one minute - matches - pulling trend arrow from current")
                    Logger2.info("lastSasException=$sasException")
                    GlucoseDisplayState.GlucoseInfo(glucose, glucoseUnits, latestTrendArrow, sasException, alarmsStatus)
                }
            }

            if (info != null) {
                Logger2.debug("Status for display ${info.displayStatus}")
                // The view model gets info first; rotation and padding then use info.trendArrow,
                // the arrow actually chosen.
                viewModel.update(info, appDatabase, glucoseRepository, alarmsManager)
                rotateArrow(info.trendArrow)
                applyArrowPadding(info.trendArrow)
                // A tint is applied only when the view model asks for it; without an arrow view,
                // only an error is logged.
                if (viewModel.useArrowTint) {
                    val arrow = glucoseArrow
                    if (arrow != null) {
                        arrow.imageTintList = ColorStateList.valueOf(viewModel.arrowTintColor)
                    } else {
                        Logger2.error("No image")
                    }
                }
            } else {
                Logger2.error("No glucose info")
            }

            glucoseInfoLiveData.update(info)

            // SENSOR_HOT and SENSOR_COLD — Event Logs
            Logger2.debug("ADCFSLLINK-11172 calling logSensorError")
            // Runs even when info is null; logSensorError does its own gating.
            logSensorError(sasException)

            Logger2.info("pcl: trendArrow=${glucose?.calculatedTrendArrow()}, glucoseInfo=$info")
        }
    }

    override fun onDestroy() {
        // Removes the exact instances registered in onCreateView. The dialog is dismissed before
        // super.onDestroy.
        alarmsManager?.stateListeners?.remove(alarmsListener)
        preferences?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        nonActionableDialog.dismissLogged("StreamingInformationFragment's dialogNonActionableIcon in ::onDestroy")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // A null sensorConnected value counts as not connected and leads to the error dialog.
        // refreshUI launches its own coroutine, so the outer launch only schedules it.
        if (needsRefresh) {
            if (viewModel.sensorConnected.value == true) {
                lifecycleScope.launch {
                    refreshUI()
                }
            } else {
                lifecycleScope.launch {
                    showErrorDialogCoroutine(this@StreamingInformationFragment)
                }
            }
        }

        // Obtain current state of the alarms when the Fragment is resumed.
        if (App.streamingActive) {
            val alarmsManager = alarmsManager
            if (alarmsManager != null) {
                val storedAlarmsState = AlarmsManager.alarmsState
                val lastAlarmType = alarmsManager.getLastAlarmType()
                // A SQLException is printed and treated as no stored state, which skips the replay
                // below.
                val alarmState = try {
                    alarmsManager.alarmsStateDao.queryState()
                } catch (e: SQLException) {
                    e.printStackTrace()
                    null
                }
                Logger2.debug("ADCFSLLINK-11250 lastAlarmType is %s --", lastAlarmType)
                // Replay needs all three values to be non-null. lastAlarmType is matched as a
                // string, and any other value does nothing.
                if (lastAlarmType != null && alarmState != null && storedAlarmsState != null) {
                    val currentDate = Clock.now().time
                    Logger2.debug("ADCFSLLINK-11369 prior to switch block and isOngoing is: %s --", alarmState.isHighEpisodeOngoing)

                    when (lastAlarmType) {
                        "fix_low" -> if (alarmState.isFixLowEpisodeOngoing && alarmState.isFixLowAlarmPresented && alarmsManager.fixLowAlarmTimestamp() == 0L) {
                            alarmsManager.alarmPresenter
                                .present(AlarmType.FIX_LOW_GLUCOSE, currentDate)
                        }
                        "low" -> if (alarmState.isLowEpisodeOngoing && alarmState.isLowAlarmPresented && alarmsManager.lowAlarmTimestamp() == 0L) {
                            alarmsManager.alarmPresenter
                                .present(AlarmType.LOW_GLUCOSE, currentDate)
                        }
                        "high" -> if (alarmState.isHighEpisodeOngoing && alarmState.isHighAlarmPresented && alarmsManager.highAlarmTimestamp() == 0L) {
                            alarmsManager.alarmPresenter
                                .present(AlarmType.HIGH_GLUCOSE, currentDate)
                        }
                        "signal_loss" -> {
                            // signal_loss is presented whenever it is the last type, with no
                            // episode check. The shared AlarmsManager.alarmsState is then marked
                            // user-dismissed after each replay.
                            alarmsManager.alarmPresenter
                                .present(AlarmType.SIGNAL_LOSS, currentDate)
                            AlarmsManager.alarmsState.isSignalLossAlarmUserDismissed = true
                        }
                    }
                }
            }
        }
    }

    override fun getTabIndex(): Int {
        return 2
    }

    override fun getLayoutResId(): Int = R.layout.fragment_streaming_information

    override fun getContentLayout(): LinearLayout? {
        return contentLayout
    }

    /**
     * Kept in a field because SharedPreferences holds listeners only by weak reference;
     * unregistering also needs this same instance.
     */
    private val preferenceListener = PreferenceChangeListener(this)

    private val alarmsListener = AlarmsStateListener(this)

    var alarmsManager: AlarmsManager? = null

    var glucoseRepository: GlucoseSource? = null

    var preferences: SharedPreferences? = null

    @JvmField
    var contentLayout: LinearLayout? = null

    /**
     * Dismissed in onDestroy through dismissLogged.
     */
    var nonActionableDialog: AlertDialog? = null

    /**
     * onResume reads this flag to decide whether to refresh or show the error dialog; this class
     * never sets it.
     */
    var needsRefresh = false

    var glucoseArrow: AppCompatImageView? = null

    var glucoseFragmentListener: GlucoseChartFragment.OnGlucoseFragmentInteractionListener? = null

    /**
     * True only when alarmsManager and its current state both exist and isReady is false; a null
     * manager or null state counts as not unavailable.
     */
    fun isSensorUnavailable(): Boolean {
        return alarmsManager?.currentState()?.isReady == false
    }

    companion object

    private fun rotateArrow(trend: TrendArrow) {
        val arrowView = binding.streamingGlucoseArrow
        Logger2.info("arrow=$trend")
        // Angles in degrees for the view's rotation: RISING 45, STABLE 90, FALLING 135,
        // FALLING_QUICKLY 180. NOT_DETERMINED and RISING_QUICKLY both keep the drawable at 0.
        val angle = when (trend) {
            TrendArrow.NOT_DETERMINED, TrendArrow.RISING_QUICKLY -> 0.0f
            TrendArrow.RISING -> 45.0f
            TrendArrow.STABLE -> 90.0f
            TrendArrow.FALLING -> 135.0f
            TrendArrow.FALLING_QUICKLY -> 180.0f
        }
        // A duration of 0 makes the arrow jump straight to the angle.
        val duration = 0L
        Logger2.info("angle=$angle; duration=$duration")
        arrowView.animate().rotation(angle).setDuration(duration).start()
    }

    /**
     * coroutineScope returns only after getLatestSasException and any children started in that
     * scope have finished.
     */
    suspend fun awaitSensorReading(): SasExceptionType.Record? = coroutineScope {
        getLatestSasException()
    }

    private suspend fun awaitLatestGlucose(): LatestGlucose? = coroutineScope {
        latestGlucose()
    }

    private fun applyArrowPadding(trend: TrendArrow) {
        val context = context ?: return
        val density = context.resources.displayMetrics.density
        // Only RISING and FALLING shift the value layout by -6 dp. For example, density 2.0 gives
        // -12.0 before roundToPx. The other arrows set 0, which also undoes an earlier shift.
        val startPadding = when (trend) {
            TrendArrow.NOT_DETERMINED, TrendArrow.STABLE, TrendArrow.RISING_QUICKLY, TrendArrow.FALLING_QUICKLY -> 0
            TrendArrow.RISING -> (-6 * density).roundToPx()
            TrendArrow.FALLING -> (-6 * density).roundToPx()
        }
        val valueView = binding.streamingGlucoseValueLayout
        // Only the relative start padding changes, meaning left in LTR and right in RTL; top, end
        // and bottom are kept.
        valueView.setPaddingRelative(startPadding, valueView.paddingTop, valueView.paddingEnd, valueView.paddingBottom)
    }

    /**
     * Refreshes state first. The outer branch runs when the sensor is unavailable or Bluetooth is
     * not off; otherwise the result is BLUETOOTH_IS_DISABLED. Inside, a ready sensor triggers
     * BluetoothMonitor.update, which may return BLUETOOTH_IS_DISABLED. Then disabled connect, then
     * too long a signal loss, else AVAILABLE. Example: sensor ready, Bluetooth on, connect
     * enabled, no long signal loss gives AVAILABLE. A not-ready sensor skips the Bluetooth check.
     */
    fun checkAlarmAvailability(): AlarmsAvailability {
        alarmsManager?.refreshState()
        return when {
            isSensorUnavailable() || !BluetoothMonitor.isBluetoothOff() -> {
                if (!isSensorUnavailable()) {
                    BluetoothMonitor.update()
                    if (BluetoothMonitor.bluetoothDisabled) return AlarmsAvailability.BLUETOOTH_IS_DISABLED
                }

                val isConnectEnabled = alarmsManager?.currentState()?.isConnectEnabled == true
                if (!isConnectEnabled) return AlarmsAvailability.BLUETOOTH_CONNECT_IS_DISABLED

                val hasLostSignalRecently = alarmsManager?.currentState()?.isSignalLossTooLong == true
                when {
                    hasLostSignalRecently -> AlarmsAvailability.SIGNAL_LOSS_DURATION_IS_TOO_LONG
                    else -> AlarmsAvailability.AVAILABLE
                }
            }
            else -> AlarmsAvailability.BLUETOOTH_IS_DISABLED
        }
    }

    private fun logSensorError(sasException: SasExceptionType.Record?) {
        Logger2.debug("ADCFSLLINK-11172 got to logging method in streaminginformationfragment")
        // Logs only for a non-null exception while the fragment is RESUMED and the app is in the
        // foreground; otherwise the exception is dropped, not queued. Reordering the
        // errorCondition enum changes which code gets logged.
        sasException?.takeIf { lifecycle.currentState == Lifecycle.State.RESUMED && App.isForeground }?.also { exception ->
            // Error codes are matched by position: sensor hot, sensor cold and the following code
            when (exception.errorCondition.ordinal) {
                8 -> {
                    Logger2.debug("ADCFSLLINK-11172 logging app error SAS_SENSOR_HOT")
                    EventLogService.logAppError(context, 374)
                }
                9 -> {
                    Logger2.debug("ADCFSLLINK-11172 logging app error SAS_SENSOR_COLD")
                    EventLogService.logAppError(context, 375)
                }
                10 -> {
                    EventLogService.logAppError(context, 373)
                }
                else -> {}
            }
        }
    }
}
