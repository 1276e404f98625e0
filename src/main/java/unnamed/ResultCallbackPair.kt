package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults

/** The two callbacks the base screen hands to a pen scan: the pens read, and the scans that read none. */
class ResultCallbackPair(
    resultHandler: (PenScanResults?) -> Unit,
    errorHandler: (PenScanResults) -> Unit
) : Consumer(resultHandler, errorHandler)
