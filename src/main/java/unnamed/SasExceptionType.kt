package unnamed

import android.app.Activity
import com.freestylelibre.app.es.R

/**
 * The last sensor error a scan met, as stored in the preferences (by ordinal: keep the order).
 * Ordinals 8, 9 and 10 are the too-hot, too-cold and temporary-problem errors the event log reads.
 */
enum class SasExceptionType(private val titleRes: Int, private val messageRes: Int) {
    NONE(0, 0),
    NOT_ACTIVE(R.string.errorTitleSensor, R.string.errorMsgSensorNotActive),
    EXPIRED(R.string.errorTitleSensor, R.string.errorMsgSensorExpired),
    TERMINATED(R.string.errorTitleSensor, R.string.errorMsgSensorTerminated),
    REMOVED(R.string.errorTitleSensor, R.string.errorMsgSensorRemoved),
    ALREADY_STARTED(R.string.errorTitleSensor, R.string.errorMsgSensorAlreadyStarted),
    IN_WARMUP(R.string.errorTitleSensor, R.string.errorMsgSensorInWarmup),
    RESPONSE_CORRUPT(R.string.errorTitleSensor, R.string.errorMsgSensorScanError),
    TEMP_HIGH(R.string.errorTitleSensor, R.string.errorMsgSensorHot),
    TEMP_LOW(R.string.errorTitleSensor, R.string.errorMsgSensorCold),
    TEMPORARY_PROBLEM(R.string.errorTitleSensor, R.string.errorMsgSensorTemporaryProblem),
    INSERTION_FAILURE(R.string.errorTitleSensor, R.string.errorMsgSensorInsertionFailure),
    NOT_COMPATIBLE(R.string.errorTitleSensor, R.string.errorMsgSensorNotCompatible),
    EARLY_ATTENUATION(R.string.errorTitleSensor, R.string.errorMsgSensorTemporaryProblem);

    /**
     * The dialog the home screen shows for this error; null for NONE. OK runs onOk; the other two
     * actions are for the dialog's cancel and other paths.
     */
    fun showDialog(activity: Activity?, onOk: () -> Unit, onCancel: () -> Unit, onOther: () -> Unit): GenericDialog? {
        if (this == NONE) return null
        return AlertDialogs.createDialogFromResIdsWithIcon(activity, titleRes, messageRes, R.drawable.ic_dialog_warning) { _, _ -> onOk() }
    }

    /** One stored error: its type, when it happened (ms) and the extra value (ms to wait). */
    class Record(@JvmField val errorCondition: SasExceptionType, @JvmField val timestamp: Long, @JvmField val extra: Long) {
        fun describe(): String = "Last SAS exception $errorCondition at $timestamp (extra $extra)"
        override fun toString(): String = describe()
    }
}
