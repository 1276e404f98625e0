/*
 * Chooses and shows the home screen's main fragment from the current sensor's state, and drives
 * the sensor-ended and sensor-terminated dialogs, the NFC background-scan error dialog and the
 * bottom sheet. applyTheme copies dependencies out of the component, and onCreate builds
 * bottomSheetManager from whatever sensorRepository holds at that moment. onCreate also registers
 * five broadcast receivers that onDestroy unregisters, and it handles the launch intent's extras.
 * onNewIntent removes the current fragment. onResume shows any pending dialog and then calls
 * updateScreen, which rebuilds the fragment. The dialog "showing" flags and bottomSheetRequested
 * are shared between the receivers, the lifecycle methods and the bottomSheetType getter.
 */
package com.torvodor.app.ui

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.ResultFilter
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimestampType
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.services.SensorAlarmService
import com.torvodor.app.ui.common.Controller

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import unnamed.AppComponentImpl
import unnamed.AlertDialogs
import unnamed.AppPreferences
import unnamed.BottomSheetManager
import unnamed.BottomSheetTypes
import unnamed.BroadcastBus
import unnamed.ComponentHolder
import unnamed.ContentActivity
import unnamed.DeviceHeaders
import unnamed.FeatureFlag
import unnamed.HomeFragment
import unnamed.Logger2
import unnamed.MutableValue
import unnamed.NotificationHelper
import unnamed.ScreenId
import unnamed.SensorController
import unnamed.SensorFragment
import unnamed.SensorNotificationType
import unnamed.SensorState
import unnamed.PreferenceEditors
import unnamed.TokenProvider
import unnamed.WarmupFragment
import unnamed.dismissLogged
import unnamed.dismissQuietly
import unnamed.now

@Controller.Marker
class HomeActivity : ContentActivity() {

    /**
     * Set only by applyTheme. Every read uses a safe call, so while it is null the screen behaves
     * as if no sensor exists.
     */
    var sensorRepository: SensorController? = null

    var notificationManager: NotificationManager? = null

    /**
     * Written by storeNotificationType only when the intent extra really is a
     * SensorNotificationType.
     */
    var notificationTypeHolder: MutableValue<SensorNotificationType>? = null

    /**
     * Holding a non-null value is one of the three conditions that isTransitionEnabled requires.
     */
    var pendingSerialHolder: MutableValue<String?>? = null

    var sensorTransitionEnabled: Boolean = false

    /**
     * showEndedDialog reads the flag below so that it does not build a second dialog while one is
     * up. The dialog's own button and dismissEndedReceiver both clear it.
     */
    var endedDialog: AlertDialog? = null
    var endedDialogShowing = false

    /**
     * Works the same way as the ended pair. The flag is cleared by the dialog button and by
     * dismissTerminatedDialog.
     */
    var terminatedDialog: AlertDialog? = null
    var terminatedDialogShowing = false

    /**
     * Built only in onCreate, when the launch intent asks for it, and dismissed in onDestroy.
     */
    var vitaminCDialog: AlertDialog? = null

    lateinit var bottomSheetManager: BottomSheetManager

    /**
     * Set when the launch intent carries show_bottom_sheet. bottomSheetType then returns
     * SUCCESSFUL_SCAN above every other choice. updateScreen clears the flag after reading the
     * type, so it affects one screen update only.
     */
    var bottomSheetRequested = false

    override val layoutId: Int
        get() = R.layout.home_activity

    override val screenId: ScreenId
        get() = ScreenId.HOME_ACTIVITY

    override val navigationItemId: Int
        get() = R.id.navigation_item_home

    val endedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showEndedDialog()
        }
    }
    /**
     * Also clears the persisted need-ended flag, so onResume does not show the dialog again.
     */
    val dismissEndedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            endedDialog?.dismiss()
            endedDialogShowing = false
            AppPreferences.setNeedSensorEndedNotificationOnHomeActivity(this@HomeActivity, false)
        }
    }

    val terminatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showTerminatedDialog()
        }
    }

    /**
     * Delegates to dismissTerminatedDialog, which also restarts SensorAlarmService.
     */
    val dismissTerminatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            dismissTerminatedDialog()
        }
    }

    val bottomSheetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.info("Update the bottom sheet via intent")
            // Recomputing the type can write preferences, because the getter persists serials and
            // flags as a side effect.
            val type = bottomSheetType
            bottomSheetManager.update(context, type)
        }
    }

    /**
     * Does nothing for a null component, which leaves every field at its default. Any component
     * that is not an AppComponentImpl makes the cast throw. Some fields keep the provider itself
     * rather than calling get(), so those are resolved only when they are later used.
     */
    override fun applyTheme(component: ComponentHolder?) {
        if (component != null) {
            val activityComponent = component as AppComponentImpl
            hipaaAgreementKey = activityComponent.hipaaAgreementKeyProvider.get()
            rweAgreementKey = activityComponent.rweAgreementKeyProvider.get()
            consentRepository = activityComponent.consentRepositoryProvider.get()
            mTimeFunctions = activityComponent.timeFunctionsProvider.get()
            preferenceStore = activityComponent.preferenceStoreProvider.get()
            agreementRepository = activityComponent.agreementRepositoryProvider.get()
            pendingSyncCount = activityComponent.pendingSyncCountProvider.get()
            pendingScanCount = activityComponent.pendingScanCountProvider.get()
            syncCounter = activityComponent.syncCounterProvider.get()
            networkMonitor = activityComponent.networkMonitorProvider
            deviceSettings = activityComponent.deviceSettingsProvider
            agreementMap = activityComponent.agreementMapProvider
            networkTimeEnabled = activityComponent.networkTimeEnabledProvider.get()
            networkTimeRequired = activityComponent.networkTimeRequiredProvider
            sensorConfig = activityComponent.sensorConfigProvider.get()
            sensorHistory = activityComponent.sensorHistoryProvider.get()
            glucoseUnit = activityComponent.glucoseUnitProvider
            sensorStatus = activityComponent.sensorControllerProvider.get()
            val alarmManager: AlarmManager = activityComponent.alarmManagerProvider.get()
            consentStore = activityComponent.consentStoreProvider.get()
            alarmStore = activityComponent.alarmStoreProvider.get()
            foregroundService = activityComponent.foregroundServiceProvider.get()
            lateJoinChecker = activityComponent.lateJoinCheckerProvider.get()
            notificationStore = activityComponent.foregroundServiceProvider.get()
            sensorCache = activityComponent.sensorCacheProvider.get()
            sensorStore = activityComponent.sensorStoreProvider.get()
            sessionStore = activityComponent.networkMonitorProvider
            sensorRepository = activityComponent.sensorControllerProvider.get()
            notificationManager = activityComponent.notificationManagerProvider.get()
            notificationTypeHolder = activityComponent.notificationTypeHolder()
            pendingSerialHolder = activityComponent.pendingSerialHolderProvider.get()
            sensorTransitionEnabled = activityComponent.sensorTransitionEnabled()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)

        // Receives sensorRepository as it is now, so applyTheme must already have run for the
        // manager to see a repository.
        bottomSheetManager = BottomSheetManager(this, sensorRepository)
        // Each of these five registrations is paired with an unregister in onDestroy.
        BroadcastBus.of(this).register(endedReceiver, IntentFilter("show_sensor_ended_modal"))
        BroadcastBus.of(this).register(dismissEndedReceiver, IntentFilter("dismiss_sensor_ended_modal"))
        BroadcastBus.of(this).register(terminatedReceiver, IntentFilter("show_sensor_terminated_modal"))
        BroadcastBus.of(this).register(dismissTerminatedReceiver, IntentFilter("dismiss_sensor_terminated_modal"))
        BroadcastBus.of(this).register(bottomSheetReceiver, IntentFilter("update_bottom_sheet"))

        Logger2.debug("[NFC] HomeActivity onCreateStarted")
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            if (DeviceHeaders.isFsl2(this)) {
                actionBar.setLogo(R.drawable.logo_action_fsl2)
            } else {
                actionBar.setLogo(R.drawable.logo_action)
            }
        }

        val intent = intent
        // Launch extras are checked in priority order and only the first key present is handled.
        // For example, an intent with both notification_id and show_bottom_sheet only cancels the
        // notification, and bottomSheetRequested stays false.
        bottomSheetRequested = false
        if (intent.hasExtra("notification_id")) {
            val notificationId = intent.getIntExtra("notification_id", -1)
            // A value of -1 means the extra had no usable id, so nothing is cancelled.
            if (notificationId != -1) {
                NotificationHelper(this).notifier.cancel(null, notificationId)
            }
        } else if (intent.hasExtra("show_vitamin_c_modal")) {
            if (intent.getBooleanExtra("show_vitamin_c_modal", false)) {
                vitaminCDialog = AlertDialogs.createDialogFromResIdsWithIcon(
                        this,
                        R.string.vitaminC_warning_title,
                        R.string.vitaminC_warning_message,
                        0,
                        { dialog, _ -> dialog.dismiss() }).buildAlertDialog()
            }
        } else if (intent.hasExtra("show_bottom_sheet")) {
            bottomSheetRequested = true
        } else {
            // Reached only when none of the three extras is present, so the launch intent goes
            // through the same NFC and notification handling as a later intent.
            onNewIntent(intent)
        }
    }

    override fun onDestroy() {
        vitaminCDialog?.dismissQuietly()
        errorDialog?.dismissQuietly()
        Logger2.debug("[NFC] enable nfc scanning")
        // Clears App.nfcScanActive, which is the same flag NfcDialogClickListener resets.
        App.nfcScanActive = false

        BroadcastBus.of(this).unregister(endedReceiver)
        BroadcastBus.of(this).unregister(dismissEndedReceiver)
        BroadcastBus.of(this).unregister(terminatedReceiver)
        BroadcastBus.of(this).unregister(dismissTerminatedReceiver)
        BroadcastBus.of(this).unregister(bottomSheetReceiver)
        super.onDestroy()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Becomes true unless from_background_sensor_scan is true. An intent without extras leaves
        // the previous value in place.
        intent.extras?.let {
            isForegroundDispatch = !it.getBoolean("from_background_sensor_scan")
        }

        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)

        // A sensor tag exposes NfcV among its technologies
        if (tag != null && tag.techList.contains(NfcV::class.java.name)) {
            // The error dialog is only for tags from background scans. It is skipped while another
            // error dialog or a progress dialog is showing.
            if (intent.getBooleanExtra("from_background_sensor_scan", false)) {
                if (!isErrorDialogShowing && !isProgressDialogShowing) {
                    Logger2.debug("[NFC] Trying to activate sensor in the background")
                    errorDialog = AlertDialogs.createDialogFromResIdsWithIcon(
                            this,
                            R.string.error_sensor_not_active_background_title,
                            R.string.errorScanAgain,
                            0,
                            NfcDialogClickListener).build()
                }
            }
        }

        storeNotificationType(intent)

        val fragmentManager = supportFragmentManager
        val currentFragment = fragmentManager.findFragmentById(R.id.main_content)

        val fragmentTransaction = fragmentManager.beginTransaction()
        // Only removes the fragment and adds none. main_content stays empty until updateScreen,
        // run from onResume, replaces it. commitAllowingStateLoss lets this commit even after
        // state has been saved.
        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()

        AppPreferences.reconcileNotificationChannels(this, notificationManager)

        // Initialized with false value.
        if (PreferenceEditors.getPreferences(this, false)?.getBoolean("need_sensor_ended_notification_on_home_activity", false) ?: false) {
            showEndedDialog()
        } else if (TokenProvider.needsSensorTerminatedNotificationOnHome(this)) {
            showTerminatedDialog()
        }

        // Runs after any dialog has been requested, so the fragment choice happens on every
        // resume.
        updateScreen()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        Logger2.debug("[NFC] onResumeFragments")
    }

    override fun processPenScan2(tag: Tag?) {
        super.processPenScan2(tag)

        // Any background-scan error dialog is closed once a scan has been processed.
        errorDialog?.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the notification type from the intent the activity currently holds.
        storeNotificationType(intent)
    }

    public override fun onStop() {
        errorDialog.dismissLogged("rescanPenError")
        super.onStop()
    }

    /**
     * Computes recent data, early termination, sensor state and late join, updates the bottom
     * sheet, and then replaces the main fragment only when the choice differs.
     */
    fun updateScreen() {
        val fragmentManager = supportFragmentManager
        val currentFragment = fragmentManager.findFragmentById(R.id.main_content)
        val now = mTimeFunctions.now()
        val sensor = sensorRepository?.currentSensor
        val utcNow = mTimeFunctions.now()?.withZone(DateTimeZone.UTC)

        // Each source asks for one reading filtered by ONLY_SELECTED. A missing reading or
        // repository falls back to the epoch, so that source loses the comparison below.
        val realTime = sensorRepository?.getRealTimeGlucose(utcNow, TimestampType.UTC, 1, ResultFilter.ONLY_SELECTED)
        val lastRealTimeGlucoseTimestamp = realTime?.map { it.timestampUTC }?.firstOrNull() ?: DateTime(0L)

        val historic = sensorRepository?.getHistoricGlucose(utcNow, TimestampType.UTC, 1, ResultFilter.ONLY_SELECTED)
        val lastHistoricGlucoseTimestamp = historic?.map { it.timestampUTC }?.firstOrNull() ?: DateTime(0L)
        Logger2.info("Last realtime $lastRealTimeGlucoseTimestamp, historic $lastHistoricGlucoseTimestamp")

        val lastGlucoseTimestamp = if (lastRealTimeGlucoseTimestamp.isAfter(lastHistoricGlucoseTimestamp))
            lastRealTimeGlucoseTimestamp else lastHistoricGlucoseTimestamp

        // The latest reading must fall within the last day. For example, with a reading at 10:00,
        // a now of 09:00 the next day gives a cutoff of 09:00 the day before, so the data is
        // recent. A now of 10:30 gives a cutoff of 10:30 the day before, so it is not. Joda treats
        // a null argument as the current instant.
        val hasRecentData = lastGlucoseTimestamp.isAfter(now?.minusDays(1))

        // A sensor counts as terminated early when its serial matches the last logged ended sensor
        // or when its endedEarly flag is set.
        val terminatedEarly = if (sensor != null
                && (sensor.serialNumber == TokenProvider.getLastLoggedSensorEnded(this) || sensor.endedEarly)) {
            Logger2.info("Sensor is dead, ended early? ${sensor.endedEarly}")
            true
        } else {
            false
        }

        val sensorState = SensorState.from(sensor, mTimeFunctions)
        val lateJoin = lateJoinChecker.isLateJoin

        Logger2.debug(
                "Selecting next fragment sensor: state $sensorState, terminated early [$terminatedEarly]," +
                        " latejoin [$lateJoin], transition [${isTransitionEnabled}], hasRecentData [${hasRecentData}]")

        // Runs before bottomSheetRequested is cleared, so a requested sheet is still honoured
        // here.
        val type = bottomSheetType
        bottomSheetManager.update(baseContext, type)

        Logger2.debug("Screen bottom sheet type [${BottomSheetTypes.name(type)}]")

        // Each choice pairs the fragment with the value it is compared against
        val next: Pair<Any, Fragment> = when {
            sensorState == SensorState.IN_WARMUP && App.streamingActive && !lateJoin -> {
                WarmupFragment::class.java to WarmupFragment().also {
                    it.arguments = Bundle().apply {
                        // Assumes a sensor exists whenever the state is IN_WARMUP. A null sensor
                        // would throw here.
                        putLong("sensorWarmupEndTime", sensor!!.warmupEndTime.time)
                    }
                }
            }

            // An early end without a pending transition shows the plain home fragment, even when
            // the state is READY.
            terminatedEarly && !isTransitionEnabled -> {
                HomeFragment::class.java to HomeFragment()
            }

            sensorState == SensorState.READY -> {
                Void::class.java to SensorFragment(bottomSheetManager).also {
                    it.arguments = Bundle().apply {
                        if (sensor != null) {
                            putParcelable("sensor", sensor)
                        }
                        putBoolean("hasRecentData", hasRecentData)
                    }
                }
            }

            sensorState !== SensorState.ENDED
                    && sensorState !== SensorState.NONE
                    && (hasRecentData) -> {
                Void::class.java to SensorFragment(bottomSheetManager).also {
                    it.arguments = Bundle().apply {
                        if (sensor != null) {
                            putParcelable("sensor", sensor)
                        }
                        putBoolean("hasRecentData", hasRecentData)
                    }
                }
            }

            sensorState === SensorState.IN_WARMUP -> {
                WarmupFragment::class.java to WarmupFragment().also {
                    it.arguments = Bundle().apply {
                        putLong("sensorWarmupEndTime", sensor!!.warmupEndTime.time)
                    }
                }
            }

            // Reached only for ENDED or NONE states, or for other states without recent data. It
            // passes switchTorvoDorDevice so the home fragment knows a transition is pending.
            isTransitionEnabled -> {
                HomeFragment::class.java to HomeFragment().also {
                    it.arguments = Bundle().apply {
                        putBoolean("switchTorvoDorDevice", true)
                    }
                }
            }

            else -> {
                HomeFragment::class.java to HomeFragment()
            }
        }
        Logger2.debug("Next fragment is ${(next.first as Class<*>).name}")

        val nextFragment = next.second
        // clear so it is not used again
        bottomSheetRequested = false
        // if the fragments don't match
        if (
                currentFragment == null
                || !currentFragment.isAdded
                || currentFragment is HomeFragment
                || currentFragment.javaClass != next.first
        ) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            Logger2.debug("Navigating to fragment $nextFragment")
            fragmentTransaction.replace(R.id.main_content, nextFragment, null)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * All three must hold: a pending serial exists, the EnableSensorTransition flag is on, and the
     * component enabled sensor transition.
     */
    val isTransitionEnabled: Boolean
        get() {
            val pendingSerial = pendingSerialHolder?.get()
            val transitionFlag = App.featureFlags.isEnabled(FeatureFlag.EnableSensorTransition)
            return pendingSerial != null && transitionFlag && sensorTransitionEnabled
        }

    /**
     * Extras of any other type leave the holder's previous value unchanged.
     */
    fun storeNotificationType(intent: Intent?) {
        if (intent != null) {
            val extras = intent.extras
            if (extras != null && extras.containsKey("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE")
                    && extras.get("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE") is SensorNotificationType) {
                notificationTypeHolder?.set(extras.get("com.freestylelibre.app.es.extras.NOTIFICATION_TYPE") as SensorNotificationType)
            }
        }
    }

    /**
     * Returns early when the current sensor ended early, and in that case the persisted need-ended
     * flag is not cleared. The button clears that flag, restarts SensorAlarmService with false and
     * releases the dialog fields.
     */
    fun showEndedDialog() {
        Logger2.debug("Show ended dialog if sensor was not ended early")
        sensorRepository?.currentSensor?.let {
            if (it.endedEarly) {
                return
            }
        }
        if (!endedDialogShowing) {
            endedDialog = AlertDialogs.createDialogFromResIdsWithIcon(
                    this@HomeActivity,
                    R.string.sensorExpired,
                    R.string.sensorExpiredContent,
                    R.drawable.ic_dialog_warning
            ) { dialog, _ ->
                AppPreferences.setNeedSensorEndedNotificationOnHomeActivity(this, false)
                SensorAlarmService.start(this, SensorAlarmService.newIntent(this, false))
                endedDialogShowing = false
                endedDialog = null
                dialog.dismiss()
            }.build()

            endedDialogShowing = true
            // The ended and terminated dialogs share the bannerErrorDialog slot, so showing one
            // dismisses whatever held the slot before.
            bannerErrorDialog?.dismissLogged("dialogBannerError")
            bannerErrorDialog = endedDialog
        }
    }

    /**
     * Unlike the dialog's own button, this path passes true to SensorAlarmService. It also leaves
     * terminatedDialog set and does not restart the activity.
     */
    fun dismissTerminatedDialog() {
        Logger2.info("Dismiss terminated dialog")
        terminatedDialog?.dismiss()
        terminatedDialogShowing = false
        AppPreferences.setNeedSensorTerminatedNotificationOnHomeActivity(this, false)
        SensorAlarmService.start(this, SensorAlarmService.newIntent(this, true))
    }

    /**
     * The button clears the persisted flag, restarts SensorAlarmService with false and starts a
     * fresh HomeActivity through getStartIntent.
     */
    fun showTerminatedDialog() {
        if (!terminatedDialogShowing) {
            Logger2.info("Show the terminated dialog")
            terminatedDialog = AlertDialogs.createDialogFromResIdsWithIcon(
                    this,
                    R.string.error_sensor_terminated_title,
                    R.string.error_sensor_terminated_msg,
                    R.drawable.ic_dialog_warning
            ) { dialog, _ ->
                AppPreferences.setNeedSensorTerminatedNotificationOnHomeActivity(this, false)
                Logger2.info("Dismissing the terminated dialog")
                SensorAlarmService.start(this, SensorAlarmService.newIntent(this, false))
                terminatedDialogShowing = false
                terminatedDialog = null
                startActivity(getStartIntent(this))
                dialog.dismiss()
            }.build()

            terminatedDialogShowing = true
            bannerErrorDialog?.dismissLogged("dialogBannerError")
            bannerErrorDialog = terminatedDialog
        }
    }

    /**
     * Starts at HIDE_ALL, and each later stage overrides the earlier ones: late join or sensor
     * activation first, then NEW_INFO, then SUCCESSFUL_SCAN when requested. The getter writes
     * preferences, so each call can change the result of the next.
     */
    val bottomSheetType: Int
        get() {
            val sensor = sensorRepository?.currentSensor
            var bottomSheetType = BottomSheetTypes.HIDE_ALL
            val streaming = App.featureFlags.isEnabled(FeatureFlag.Streaming)
            val lateJoin = lateJoinChecker.isLateJoin

            if (lateJoin && streaming) {
                if (sensor != null) {
                    // When preferences are unavailable this is null, and any serial then differs
                    // from it.
                    val lateJoinSerial = PreferenceEditors.getPreferences(this.baseContext, false)?.getString("last_late_join_serial", "")
                    Logger2.info("Show late join info if ${sensor.serialNumber} != $lateJoinSerial and show completed $bottomSheetRequested == false")
                    // The case-sensitive check means only serials beginning with "3" can get the
                    // LATE_JOIN sheet.
                    val sensorIsNovSeries = sensor.serialNumber.startsWith("3", false)
                    bottomSheetType = if (sensor.serialNumber != lateJoinSerial && sensorIsNovSeries) BottomSheetTypes.LATE_JOIN else bottomSheetType
                }
            } else if (!lateJoin && streaming) {
                val sharedPreferences = PreferenceEditors.getPreferences(this.baseContext, false)
                // Missing preferences are treated as the activation sheet not having been
                // displayed yet.
                val shouldShowSensorInstalled = if (sharedPreferences != null) {
                    !sharedPreferences.getBoolean("has_displayed_sensor_activation_bottom_sheet", false)
                } else {
                    true
                }

                if (shouldShowSensorInstalled && sensor != null) {
                    val serialNumber = sensor.serialNumber
                    val upgradeSensorSerial = PreferenceEditors.getPreferences(this, false)?.getString("upgrade_sensor_serial", "")

                    // A sensor whose serial equals upgrade_sensor_serial never gets the activation
                    // sheet.
                    if (serialNumber != upgradeSensorSerial) {
                        val serialNumberToDisplaySensorBottomSheet = PreferenceEditors.getPreferences(this.baseContext, false)
                                ?.getString("serial_number_to_display_sensor_activation_bottom_sheet", "") ?: ""

                        // Take a stored serial of "". The first streaming sensor S stores S and
                        // gets SENSOR_ACTIVATION. Later calls for S match again, for as long as
                        // has_displayed_sensor_activation_bottom_sheet stays false. A new sensor T
                        // differs from the stored S, so the stored state is reset and no sheet is
                        // shown on that call.
                        if (serialNumberToDisplaySensorBottomSheet != "" && serialNumberToDisplaySensorBottomSheet != sensor.serialNumber) {
                            AppPreferences.resetSensorActivationBottomSheet(this.baseContext)
                        } else if (sensor.streamingAvailable && sensor.isOperatingInStreamingMode) {
                            Logger2.verbose("Show bottom sheet for first time streaming sensor activation (once per app)")

                            PreferenceEditors.getEditor(this.baseContext, false)?.apply {
                                putString("serial_number_to_display_sensor_activation_bottom_sheet", sensor.serialNumber)
                                apply()
                            }

                            bottomSheetType = BottomSheetTypes.SENSOR_ACTIVATION
                        }
                    } else {
                        Logger2.info("Not a new sensor yet, still working on  [${sensor.serialNumber}]")
                    }
                }
            }

            // Once written as true this flag is sticky, and NEW_INFO is returned on every call
            // until the preference becomes false.
            val newCgmInfo = PreferenceEditors.getPreferences(this.baseContext, false)?.getBoolean(
                "display_new_info_bottom_sheet",
                false
            ) ?: false

            if (newCgmInfo) {
                Logger2.info("Still forced to display new info bottom sheet")
                bottomSheetType = BottomSheetTypes.NEW_INFO
            } else {
                sensorRepository?.let {
                    val lastSensorWasStreaming = PreferenceEditors.getPreferences(this.baseContext, false)?.getBoolean(
                        "previous_app_sensor_streaming",
                        false
                    ) ?: false

                    // Needs all four conditions: an upgrade, a previous sensor that was not
                    // streaming, Controller.isBetween being false, and the Streaming flag on. The
                    // flag is persisted so the sheet keeps showing on later calls.
                    if (App.isUpgrade && !lastSensorWasStreaming && !Controller.isBetween(it)
                            && App.featureFlags.isEnabled(FeatureFlag.Streaming)) {
                        PreferenceEditors.getEditor(this.baseContext, false)?.apply {
                            putBoolean("display_new_info_bottom_sheet", true)
                            apply()
                        }
                        bottomSheetType = BottomSheetTypes.NEW_INFO
                    }

                    Logger2.info(
                            "Bottom sheet type ${BottomSheetTypes.name(bottomSheetType)}, is upgrade" +
                                    " [${App.isUpgrade}], previous streaming [${lastSensorWasStreaming}]," +
                                    " between [${Controller.isBetween(it)}]")
                }
            }

            // An explicit request from the launch intent overrides every earlier choice.
            if (bottomSheetRequested) {
                bottomSheetType = BottomSheetTypes.SUCCESSFUL_SCAN
            }
            Logger2.info("Bottom sheet type: ${BottomSheetTypes.label(bottomSheetType)}")
            return bottomSheetType
        }

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
