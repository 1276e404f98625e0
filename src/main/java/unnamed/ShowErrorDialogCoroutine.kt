/*
 * Collects the candidate dialogs for the streaming screen, picks one and stores it as the host
 * activity's banner error dialog. It awaits a sensor reading, then builds the SAS error,
 * alarm-availability, warm-up and scan-result dialogs. The SAS dialog is dropped when the alarm
 * matcher rejects it or Bluetooth is disabled. A fixed order then chooses the dialog, and any
 * previous banner dialog is dismissed before the new one, possibly null, replaces it.
 */
package unnamed

import android.app.AlertDialog
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.scanresult.ScanResultDetailFragment

/**
 * Coroutine to show the error dialog
 */
suspend fun StreamingInformationFragment.showErrorDialogCoroutine(detailHost: StreamingInformationFragment) {
    Logger2.warn("Time to show error dialog if we have one")


    // awaitSensorReading is called again in the checks below rather than reusing this value.
    val errorStatus = awaitSensorReading()

    var warningDialog: GenericDialog? = errorStatus?.errorCondition?.showDialog(
        dialogHost(),
        { needsRefresh = false },
        NoOpAction,
        DefaultOtherAction
    )

    val alarmError: GenericDialog? = checkAlarmAvailability().createDialog(
        dialogHost(),
        {
            Logger2.warn("Just bail out of the dialog")
            needsRefresh = false
            refreshUI()
        },
        {
            Logger2.warn("Just bail out of the dialog")
            needsRefresh = false
        },
        {
            // When BLE connect permission is disabled, this action requests it with code 0 instead
            // of refreshing the UI.
            needsRefresh = false
            if (checkAlarmAvailability() == AlarmAvailability.BLUETOOTH_CONNECT_IS_DISABLED) {
                Logger2.warn("Direct them on to BlE Connect permissions")
                AppPreferences.requestBluetoothConnect(dialogHost(), 0)
            } else {
                refreshUI()
            }
            needsRefresh = false
        },
    )

    val warmupDialog = viewModel.warmupWarnings?.availability?.createDialog(
        dialogHost(),
        {
            Logger2.warn("Just bail out of the dialog")
            needsRefresh = false
            val availability = AlarmAvailability.AVAILABLE
            refreshUI()
        },
        NoOpAction,
        DefaultOtherAction
    )

    Logger2.info("Alarms status is ${checkAlarmAvailability()}")

    val scanResultDialog =
        ScanResultDetailFragment.buildScanResultDialog(detailHost, viewModel.latestScan.current(), dialogHost(), null)

    // The SAS dialog is kept only if the matcher accepts the readiness flag and neither Bluetooth
    // nor BLE connect is disabled. The flag is false when there is no alarms manager.
    if (warningDialog != null && errorStatus != null) {
        Logger2.warn("SAS error condition for dialog ${errorStatus.errorCondition}")
        val alarmsEnabled = alarmsManager?.getSensorStatus()?.isReady ?: false
        if (!AlarmEvent.Info.matcher.matches(alarmsEnabled, errorStatus)) {
            warningDialog = null
        }
        if (checkAlarmAvailability() == AlarmAvailability.BLUETOOTH_CONNECT_IS_DISABLED
            || checkAlarmAvailability() == AlarmAvailability.BLUETOOTH_IS_DISABLED
        ) {
            warningDialog = null
        }
    }

    // Warm-up dialog first, then alarm availability, then the SAS error, then alarm or scan result
    val dialog: AlertDialog? = when {
        warmupDialog != null -> {
            Logger2.verbose("We have a warmup dialog")
            warmupDialog.buildAlertDialog()
        }

        // refresh() runs only when alarmError is non-null, because && short-circuits. Example:
        // with no reading, warm-up enabled and not ready shows the alarm dialog here; warm-up
        // ready shows it in the next case.
        alarmError != null
                && WarmupState.apply { refresh() }.enabled
                && !WarmupState.isReady()
                && awaitSensorReading() == null
        -> alarmError.buildAlertDialog()

        alarmError != null && WarmupState.isReady() && awaitSensorReading() == null ->
            alarmError.buildAlertDialog()

        // With no SAS dialog left, the alarm dialog wins over the scan result; if both are null,
        // dialog is null.
        warningDialog == null -> if (alarmError != null) {
            alarmError.buildAlertDialog()
        } else {
            scanResultDialog?.buildAlertDialog()
        }

        else -> {
            // Reached only with a non-null warningDialog; the cast throws if the new reading is
            // neither null nor a SasExceptionType.Record.
            viewModel.errorStatus.update(awaitSensorReading() as SasExceptionType.Record?)
            warningDialog.buildAlertDialog()
        }
    }

    (dialogHost() as BaseActivity?)?.apply {
        // A null host skips this; a non-null host that is not a BaseActivity makes the cast throw.
        bannerErrorDialog?.let { DialogUtils.dismissSafely(it, "dialogBannerError") }
        bannerErrorDialog = dialog
    }

}
