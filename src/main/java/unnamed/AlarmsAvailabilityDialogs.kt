/*
 * Turns each availability reason into the dialog a screen shows. Four reasons get their own title
 * and text, and every other unavailable reason shares one generic text. The Bluetooth-permission
 * dialog is the only one that uses onOther and onCancel; all the others have one button wired to
 * onOk.
 */
package unnamed

import android.app.Activity

/**
 * The dialog that tells why the alarms can't reach the user; null while they can (or without an
 * activity). OK runs onOk; the Bluetooth-permission dialog's Next runs onOther, its cancel onCancel.
 */
fun AlarmsAvailability.createDialog(
    activity: Activity?,
    onOk: () -> Unit,
    onCancel: () -> Unit,
    onOther: () -> Unit
): GenericDialog? {
    // Callers must check for null before showing, because nothing is built without a screen or
    // while the alarms can reach the user.
    if (activity == null || this == AlarmsAvailability.AVAILABLE) return null
    // Adapts the no-argument callback to the click-listener shape. All the single-button dialogs
    // share it.
    val ok: (android.content.DialogInterface, Int) -> Unit = { _, _ -> onOk() }
    // The else branch covers UNAVAILABLE, NOTIFICATIONS_DISABLED, CHANNEL_SETTINGS_DISABLED,
    // LATE_JOIN, SOUND_IS_OFF, DND_OVERRIDE_DISABLED and BATTERY_OPTIMIZATION_ON.
    return when (this) {
        AlarmsAvailability.BLUETOOTH_IS_DISABLED -> AlertDialogs.createSingleButtonDialog(
            activity, activity.getString(com.freestylelibre.app.es.R.string.enable_bluetooth_title),
            activity.getString(com.freestylelibre.app.es.R.string.enable_bluetooth_msg_2), ok
        )
        // This is the only two-button case: the positive button runs onOther and the negative one
        // runs onCancel, and onOk is not used.
        AlarmsAvailability.BLUETOOTH_CONNECT_IS_DISABLED -> AlertDialogs.createConfirmDialog(
            activity, activity.getString(com.freestylelibre.app.es.R.string.enable_bluetooth_connect_title),
            activity.getString(com.freestylelibre.app.es.R.string.enable_bluetooth_connect_msg), true,
            { _, _ -> onOther() }, { _, _ -> onCancel() }
        )
        // AlarmScheduler.availability returns this reason once the last reading is at least
        // SIGNAL_LOSS_MILLIS old.
        AlarmsAvailability.SIGNAL_LOSS_DURATION_IS_TOO_LONG -> AlertDialogs.createSingleButtonDialog(
            activity, activity.getString(com.freestylelibre.app.es.R.string.signal_loss_title),
            activity.getString(com.freestylelibre.app.es.R.string.signal_loss_msg), ok
        )
        // AlarmScheduler.availability returns this reason first, whenever streaming is not active,
        // before any other check.
        AlarmsAvailability.NO_ACTIVE_SENSOR -> AlertDialogs.createSingleButtonDialog(
            activity, activity.getString(com.freestylelibre.app.es.R.string.alarms_unavailable_title),
            activity.getString(com.freestylelibre.app.es.R.string.noActiveSensor), ok
        )
        else -> AlertDialogs.createSingleButtonDialog(
            activity, activity.getString(com.freestylelibre.app.es.R.string.alarms_unavailable_title),
            activity.getString(com.freestylelibre.app.es.R.string.alarms_unavailable_msg2), ok
        )
    }
}
