/*
 * Runs SaveScannedDosesCoroutine on the IO dispatcher to save a scan's doses; the service's store
 * must be a PenDataStore, or the cast throws.
 */
package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun syncDoses(
    repo: PenAbstractionService,
    results: PenScanResults
) {
    coroutineScope {
        withContext(Dispatchers.IO) {
            coroutineScope(SaveScannedDosesCoroutine(results, repo.store as PenDataStore))
        }
    }
}
