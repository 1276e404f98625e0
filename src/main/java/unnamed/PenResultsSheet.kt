package unnamed

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.freestylelibre.app.es.R
import com.torvodor.app.database.pas.PenDoseEntity
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Where the doses of a pen scan are while the results sheet shows them. */
enum class PenScanState {
    /** The doses are being written to the pen store. */
    SYNCING,

    /** The doses are in the pen store. */
    SYNCED
}

/** One dose row of the pen results sheet: its time and amount as shown. */
data class ScanItem(val doseId: Long, val time: String, val units: String, val isPrime: Boolean) {
    companion object {
        @JvmStatic
        fun of(dose: PenDoseEntity, context: android.content.Context): ScanItem = ScanItem(
            dose.doseId,
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(dose.doseTime)),
            context.getString(R.string.pen_dose_units, dose.units),
            dose.isPrime
        )
    }
}

/** Compares dose rows ([kind] 0): the same dose, by its number in the pen's log. */
class ScanItemDiffCallback(private val kind: Int) : DiffUtil.ItemCallback<ScanItem>() {
    override fun areItemsTheSame(oldItem: ScanItem, newItem: ScanItem): Boolean = oldItem.doseId == newItem.doseId
    override fun areContentsTheSame(oldItem: ScanItem, newItem: ScanItem): Boolean = oldItem == newItem
}

/** Told when the pen results sheet has taken new doses. */
fun interface SheetCallback {
    fun onSheetUpdated(sheet: IPBottomSheetDialogFragment, doseCount: Int)

    companion object {
        @JvmField
        val DEFAULT = SheetCallback { _, doseCount -> Logger2.debug("Pen results sheet shows %d doses", doseCount) }
    }
}

/**
 * Keys of the pen results sheet: back does not close it (it closes with its OK button only); other
 * keys go on as usual.
 */
class SheetKeyListener : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean = keyCode == KeyEvent.KEYCODE_BACK
}

/**
 * Fills the pen results sheet once its view exists: the pen's serial number and insulin (or that
 * the pen is not set up), how many doses the store holds for it, since when, the doses (newest
 * first) and the OK button that closes it.
 */
class SheetCreatedBlock(private val sheet: IPBottomSheetDialogFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val args = sheet.args
        val binding = sheet.binding
        val context = binding.root.context
        binding.penSerialText.text = context.getString(R.string.pen_serial_number, args.penSerialNumber)
        binding.insulinNameText.text = if (args.pen == null) {
            context.getString(R.string.pen_not_set_up)
        } else {
            args.insulinName
        }
        binding.doseCountText.text =
            context.resources.getQuantityString(R.plurals.pen_dose_count, args.newDoseCount, args.newDoseCount)
        val fromDate = withContext(Dispatchers.IO) { IPBottomSheetDialogFragment.getFromDate(args.doses, args.pen) }
        binding.fromDateText.visibility = if (fromDate == null) View.GONE else View.VISIBLE
        binding.fromDateText.text = fromDate?.let { context.getString(R.string.pen_doses_since, it) }
        val adapter = ScanItemAdapter { item, _ -> Logger2.debug("Pen dose row %s", item) }
        binding.doseList.layoutManager = LinearLayoutManager(context)
        binding.doseList.adapter = adapter
        adapter.submitList(args.doses.orEmpty().asReversed().map { ScanItem.of(it, context) })
        binding.okButton.setOnClickListener { sheet.dismiss() }
        binding.executePendingBindings()
    }
}

/**
 * Shows new doses on an open pen results sheet: the doses now stored (newest first; the earlier
 * ones when none are given) and their count, or that they are still being written.
 */
class SheetUpdateBlock(
    private val sheet: IPBottomSheetDialogFragment,
    private val state: PenScanState?,
    private val doses: List<PenDoseEntity>?,
    private val previousDoses: List<PenDoseEntity>?,
    private val callback: SheetCallback?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val binding = sheet.binding
        val context = binding.root.context
        val shown = doses ?: previousDoses.orEmpty()
        binding.doseCountText.text = if (state == PenScanState.SYNCING) {
            context.getString(R.string.novo_syncing_doses)
        } else {
            context.resources.getQuantityString(R.plurals.pen_dose_count, shown.size, shown.size)
        }
        (binding.doseList.adapter as? ScanItemAdapter)?.submitList(shown.asReversed().map { ScanItem.of(it, context) })
        callback?.onSheetUpdated(sheet, shown.size)
    }
}
