/*
 * Writes the scanned serial and each dose's timestamp and units to the debug log; exceptions are
 * caught and logged, not rethrown, so callers are not interrupted.
 */
package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults

fun logScannedDoses(results: PenScanResults) {
    try {
        Logger2.debug("Pen Scanned")
        Logger2.debug("Serial: ${results.penData.serialNumber}")
        // A null dose list skips the loop; the mapped list is discarded.
        results.doses?.map { dose ->
            Logger2.debug("dose: ${dose.timestamp} - ${dose.units}")
        }
    } catch (e: Exception) {
        Logger2.error(e, "Error logging all doses")
    }
}
