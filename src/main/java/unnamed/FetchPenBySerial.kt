/*
 * Reads stored pen data for a serial number on the IO dispatcher; the service's store is cast to
 * PenDataStore, so any other store type throws ClassCastException.
 */
package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun fetchPenBySerial(
    repo: PenAbstractionService,
    penSerial: String
): PenData? {
    return coroutineScope {
        withContext(Dispatchers.IO) {
            (repo.store as PenDataStore).getPenData(penSerial)
        }
    }
}
