package unnamed

import android.content.Context
import android.nfc.Tag
import com.freestylelibre.penabstractionservice.constants.PenDoseErrors
import com.freestylelibre.penabstractionservice.constants.PenScanErrors
import com.freestylelibre.penabstractionservice.nfc.results.PenDose
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.novonordisk.digitalhealth.novopen.sdk.NovoPen
import com.novonordisk.digitalhealth.novopen.sdk.SdkError
import com.novonordisk.digitalhealth.novopen.sdk.SdkModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The pen service: reads pens from their NFC tags through the pen SDK (NovoPenNfcController) and
 * reports the results; [store] keeps the pens set up and their doses.
 */
abstract class PenAbstractionService {
    abstract val store: PenDatabaseSqlLiteImpl

    /** The store, as the pen lookups name it. */
    val dataSource: PenDataStore
        get() = store

    /**
     * Reads the pen on the tag (off the main thread) and hands the results to the consumer: a pen
     * read (successful, or with a dose the pen reports an unrecoverable error for) goes to its
     * result handler, a scan that read no pen to its error handler. A null tag reads nothing.
     */
    suspend fun scanMeta(context: Context, tag: Tag?, consumer: Consumer) {
        val results = withContext(Dispatchers.IO) { readPen(tag) }
        Logger2.info("[PAS] scan of %s: success=%s error=%s", tag, results.success, results.error)
        if (results.success || results.error == PenScanErrors.DOSE_ERROR) {
            consumer.resultHandler(results)
        } else {
            consumer.errorHandler(results)
        }
    }

    private fun readPen(tag: Tag?): PenScanResults {
        if (tag == null) {
            return PenScanResults.failure(PenScanErrors.TAG_LOST)
        }
        if (!scanning.compareAndSet(false, true)) {
            return PenScanResults.failure(PenScanErrors.SCAN_IN_PROGRESS)
        }
        try {
            val listener = ScanListener()
            controller.addListener(listener)
            try {
                controller.onTagDetected(tag, emptyList(), System.currentTimeMillis())
            } finally {
                controller.removeListener(listener)
            }
            val pen = listener.pen ?: return PenScanResults.failure(errorOf(listener.error))
            val penData = with(AgreementHelper) { pen.toPenData() }
            val doses = pen.doses.map {
                PenDose(it.logNumber.toLong(), it.time, it.units, PenDoseErrors.fromStatusFlags(it.statusFlags))
            }
            val doseError = doses.any { dose -> dose.errors.any { PenDoseErrors.isUnrecoverable(it) } }
            return PenScanResults(
                !doseError,
                if (doseError) PenScanErrors.DOSE_ERROR else PenScanErrors.NONE,
                penData,
                doses
            )
        } finally {
            scanning.set(false)
        }
    }

    /** Keeps the pen the SDK saved after reading the tag, or the error it met. */
    private class ScanListener : SdkEvents.Listener {
        var pen: NovoPen? = null
        var error: SdkError? = null

        override fun onAction(action: SdkModel.Action, pen: NovoPen?) {
            if (action == SdkModel.Action.NOVO_PEN_SAVED && pen != null) {
                this.pen = pen
            }
        }

        override fun onError(error: SdkError) {
            this.error = error
        }
    }

    companion object {
        private val scanning = AtomicBoolean(false)

        /** The SDK's NFC controller, one for the app. */
        private val controller: NovoPenNfcController by lazy { NovoPenNfcController() }

        private fun errorOf(error: SdkError?): PenScanErrors = when (error?.code) {
            SdkError.Code.TAG_LOST -> PenScanErrors.TAG_LOST
            SdkError.Code.APDU_EXCEPTION -> PenScanErrors.COMMUNICATION_ERROR
            SdkError.Code.REGISTERED_NOVO_PENS_NOT_LOADED -> PenScanErrors.STORAGE_NOT_LOADED
            SdkError.Code.ALREADY_REGISTERED -> PenScanErrors.ALREADY_REGISTERED
            SdkError.Code.FILTER_DOES_NOT_MATCH -> PenScanErrors.FILTER_DOES_NOT_MATCH
            SdkError.Code.PEN_NOT_SUPPORTED -> PenScanErrors.INCOMPATIBLE_PEN
            else -> PenScanErrors.UNKNOWN
        }
    }
}
