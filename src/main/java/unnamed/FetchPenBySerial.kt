package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenData

/**
 * The store must be a PenDataStore or the cast throws.
 */
suspend fun fetchPenBySerial(
    repo: PenAbstractionService,
    penSerial: String
): PenData? {
    return yf.o {
        hi1.n1(pl0.b) {
            (repo.store as PenDataStore).getPenData(penSerial)
        }
    }
}
