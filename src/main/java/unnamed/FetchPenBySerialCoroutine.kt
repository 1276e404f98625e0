/*
 * Looks up a pen by serial number on the IO dispatcher and returns its data, or null.
 */
package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class FetchPenBySerialCoroutine(private val repo: PenRepository, private val serial: String) {
    suspend operator fun invoke(): PenData? = coroutineScope {
        // The repository's data source is cast to PenDataSourceImpl, so any other implementation
        // fails with ClassCastException.
        withContext(Dispatchers.IO) {
            (repo.dataSource as PenDataSourceImpl).fetchPenBySerial(serial)
        }
    }
}
