/*
 * Shows scan items in a RecyclerView list adapter that diffs updates with ScanItemDiffCallback,
 * inflating each row through data binding and reporting taps with the tapped item and its
 * position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.freestylelibre.app.es.R

class ScanItemAdapter(
    private val onScanClick: (ScanItem, Int) -> Unit
) : androidx.recyclerview.widget.ListAdapter<ScanItem, ScanItemAdapter.ScanItemViewHolder>(ScanItemDiffCallback(0)) {

    override fun onBindViewHolder(holder: ScanItemViewHolder, position: Int) {
        val item = getItem(position)
        // The listener reads the holder's current position at click time; a later bind of the
        // holder replaces it.
        holder.binding.root.setOnClickListener {
            val currentPosition = holder.adapterPosition
            // NO_POSITION occurs when the holder was removed or its position is pending a layout,
            // so taps in that window are ignored.
            if (currentPosition != RecyclerView.NO_POSITION) {
                onScanClick(getItem(currentPosition), currentPosition)
            }
        }
        holder.binding.setItem(item)
        // Forces the binding to apply now so the row shows the new item before it is drawn rather
        // than on a later frame.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ViewDataBinding.inflateInternal(
            inflater,
            R.layout.list_item_novopen_bottomsheet_scan,
            parent,
            false,
            null
        ) as ListItemNovopenBottomsheetScanBinding
        return ScanItemViewHolder(binding)
    }

    class ScanItemViewHolder(val binding: ListItemNovopenBottomsheetScanBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object
    }
}
