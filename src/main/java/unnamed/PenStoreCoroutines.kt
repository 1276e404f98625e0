package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenData
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.database.pas.PenEntity
import com.torvodor.app.insulinpens.models.PenInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The stored doses of the pen of the serial number, oldest first (read on IO). */
class DosesBySerialCoroutine(
    private val store: PenDatabaseSqlLiteImpl,
    private val serialNumber: String
) : suspend (CoroutineScope) -> List<PenDoseEntity> {
    override suspend fun invoke(scope: CoroutineScope): List<PenDoseEntity> =
        withContext(Dispatchers.IO) { store.getDosesBySerial(serialNumber) }
}

/** The stored pen of the serial number; null when it is not set up (read on IO). */
class PenEntityBySerialCoroutine(
    private val store: PenDatabaseSqlLiteImpl,
    private val serialNumber: String
) : suspend (CoroutineScope) -> PenEntity? {
    override suspend fun invoke(scope: CoroutineScope): PenEntity? =
        withContext(Dispatchers.IO) { store.findBySerial(serialNumber) }
}

/** Keeps the doses of a scan in the store (on IO); returns how many were new. */
class SaveScannedDosesCoroutine(
    private val results: PenScanResults,
    private val store: PenDataStore
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int = withContext(Dispatchers.IO) {
        store.saveDoses(results.penData.serialNumber, results.doses ?: emptyList())
    }
}

/** Writes a logbook note for each stored pen dose that has none yet (on IO). */
suspend fun PenDatabaseSqlLiteImpl.createNotes() = withContext(Dispatchers.IO) { writeDoseNotes() }

/** Counts the pens set up (on IO) and gives the count to the callback in the scope. */
fun PenDatabaseSqlLiteImpl.countPens(scope: CoroutineScope, callback: (Int) -> Unit): Job = scope.launch {
    val count = withContext(Dispatchers.IO) { countPens() }
    callback(count.toInt())
}

/** The insulin of a pen as one line ("brand (type)"), from what is known of the two. */
fun PenData.insulinLabel(context: Context, brand: String?, type: String?): String = when {
    !brand.isNullOrEmpty() && !type.isNullOrEmpty() -> context.getString(R.string.pen_insulin_label, brand, type)
    !brand.isNullOrEmpty() -> brand
    else -> type ?: ""
}

/** The picture of the pen's model; null for a model the app does not know. */
fun PenData.penImage(context: Context): Drawable? =
    PenInfo.PenModel.fromModel(model)?.let { ContextCompat.getDrawable(context, it.imageRes) }
