package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults

/**
 * Where the results of a pen scan go: [resultHandler] gets the pens that were read (successful or
 * with dose errors), [errorHandler] the scans that read no pen.
 */
open class Consumer(
    val resultHandler: (PenScanResults?) -> Unit,
    val errorHandler: (PenScanResults) -> Unit
)
