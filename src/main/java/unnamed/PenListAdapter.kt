/*
 * Shows the pens to pick from in a list that diffs by equality and marks the picked one with its
 * radio button. A tap on a row or its radio button only reports the pen to the callback. The check
 * moves only when the caller passes the pick back through setSelected, which redraws every row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.torvodor.app.insulinpens.models.Pen

/** The pens to pick from in the set-up wizard: picture, name and a radio button for the pick. */
class PenListAdapter(private val onItemClicked: (Pen) -> Unit) :
    ListAdapter<Pen, PenListAdapter.PenViewHolder>(object : DiffUtil.ItemCallback<Pen>() {
        /**
         * Identity and contents both use equals, so a pen whose fields change counts as one pen
         * removed and another added.
         */
        override fun areItemsTheSame(oldItem: Pen, newItem: Pen): Boolean = oldItem == newItem
        override fun areContentsTheSame(oldItem: Pen, newItem: Pen): Boolean = oldItem == newItem
    }) {

    private var selected: Pen? = null

    fun setSelected(pen: Pen?) {
        selected = pen
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PenViewHolder =
        PenViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_insulin_pen_selection, parent, false))

    override fun onBindViewHolder(holder: PenViewHolder, position: Int) {
        val pen = getItem(position)
        val context = holder.itemView.context
        holder.image.setImageDrawable(pen.getPenImage(context))
        holder.name.text = pen.getDisplayName(context)
        // Compared by equals, so a pen equal to the selected one is checked even when it is a
        // different instance.
        holder.radio.isChecked = pen == selected
        holder.itemView.setOnClickListener { onItemClicked(pen) }
        holder.radio.setOnClickListener { onItemClicked(pen) }
    }

    class PenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_insulinPenSelection_image)
        val name: TextView = view.findViewById(R.id.item_insulinPenSelection_name)
        val radio: RadioButton = view.findViewById(R.id.item_insulinPenSelection_radio)
    }
}
