/*
 * Builds the pen bottom sheet arguments after a scan. It reads the stored pen for the scanned
 * serial, then either keeps insulin names from the scan when a brand is already selected, or syncs
 * the scanned doses and creates notes. It then loads stored doses and the latest profile for that
 * serial and starts dose logging in the background.
 */
package unnamed

import android.app.Activity
import android.graphics.drawable.Drawable
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.core.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.penScanCoroutine(activity: Activity, results: PenScanResults): IPBottomSheetDialogFragment.Args {
    val penSerial = results.penData.serialNumber
    val repo = App.repository
    val pen = repo?.let { fetchPenBySerial(it, penSerial) }

    var name = pen?.insulinName
    var ph = pen?.insulinTypeName
    var noteText: String? = pen?.let { it.insulinLabel(activity, it.brand, it.insulinType) }

    // With a brand selected but an empty insulin name on the scan, the stored pen's names and
    // label stay.
    if (IPBottomSheetDialogFragment.isBrandSelected) {
        if (results.penData.insulinName != "") {
            Logger2.info("Skipping sync of new dosages to DB")
            name = results.penData.insulinName
            ph = results.penData.insulinTypeName
            noteText = pen?.let {
                it.insulinLabel(activity, name, ph)
            }
        }
    } else {
        // shouldSyncDosesToDB
        Logger2.debug("Syncing new dosages to DB and creating notes")
        App.repository?.let { syncDoses(it, results) }
        App.dataStore?.createNotes()
    }

    val totalScannedDoses = App.dataStore?.let { coroutineScope(DosesBySerialCoroutine(it, penSerial)) }
    val latestPenProfile = App.dataStore?.let { coroutineScope(PenEntityBySerialCoroutine(it, penSerial)) }
    // No data store gives a count of 0.
    val doseCount = totalScannedDoses?.size ?: 0

    val penIcon: Drawable? = pen?.let { it.penImage(activity) }

    val penName: String? = pen?.penName
    val penBrand = pen?.penBrand

    // Launched as a child of the receiver scope, so the Args are returned without waiting for
    // logging.
    launch(Dispatchers.IO) { logScannedDoses(results) }

    return IPBottomSheetDialogFragment.Args(
        activity,
        penIcon,
        penName,
        doseCount,
        noteText ?: "",
        results.penData.serialNumber,
        name,
        ph,
        penBrand,
        totalScannedDoses,
        results,
        latestPenProfile
    )
}
