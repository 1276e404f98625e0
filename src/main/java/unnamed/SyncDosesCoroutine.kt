package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults

/**
 * The store must be a PenDataStore or the cast throws.
 */
suspend fun syncDoses(
    repo: PenAbstractionService,
    results: PenScanResults
) {
    yf.o {
        hi1.n1(pl0.b) {
            yf.o(SaveScannedDosesCoroutine(results, repo.store as PenDataStore))
        }
    }
}
