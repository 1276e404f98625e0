/*
 * A ListView adapter that shows an optional header view at position 0 and shifts every benefit one
 * place down when the header is present. Each benefit row gets its image, title and message from
 * the item's resource ids.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.freestylelibre.app.es.R

/** The rows of a benefits list: an optional header view first, then each benefit. */
class BenefitsAdapter internal constructor(
    private val context: Context,
    private val benefits: List<BenefitsInfoItem>,
    private val headerView: View?
) : BaseAdapter() {
    /**
     * With a header, position 1 shows benefits[0]; without one, position 0 does.
     */
    private val offset get() = if (headerView == null) 0 else 1

    override fun getCount(): Int = benefits.size + offset

    override fun getItem(position: Int): Any? = if (position < offset) headerView else benefits[position - offset]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Two view types keep the list from passing the header view back as convertView for a benefit
     * row.
     */
    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (position < offset) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (position < offset) {
            // The !! holds because position < offset only when headerView is set.
            return headerView!!
        }
        // Reuses a recycled benefit row when one is given, or else inflates the row layout without
        // attaching it to parent.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_benefit, parent, false)
        val item = benefits[position - offset]
        view.findViewById<ImageView>(R.id.benefit_image).setImageResource(item.imageResId)
        view.findViewById<TextView>(R.id.benefit_title).setText(item.titleResId)
        view.findViewById<TextView>(R.id.benefit_message).setText(item.messageResId)
        return view
    }
}
