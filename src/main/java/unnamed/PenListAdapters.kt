/*
 * Feeds the pen screens' RecyclerViews: one-choice pickers for insulin brand, insulin type and pen
 * colour, the list of pens set up, and the rows of a pen's settings. Each picker keeps its own
 * pick and checks the matching radio button on bind. On a tap of the row or its button, a picker
 * stores the pick, redraws every row with notifyDataSetChanged, then reports the pick to its
 * callback. The brand and type pickers share ChoiceViewHolder, which takes its view ids as
 * arguments so one holder fits both layouts. Lists that have a setter are replaced whole, with no
 * diffing; the colour list is fixed at construction.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre.app.es.R
import com.torvodor.app.database.pas.PenEntity
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenColor
import com.torvodor.app.insulinpens.models.PenInfo

/** A row of a one-choice list: a radio button and a name. */
class ChoiceViewHolder(view: View, radioId: Int, nameId: Int) : RecyclerView.ViewHolder(view) {
    val radio: RadioButton = view.findViewById(radioId)
    val name: TextView = view.findViewById(nameId)
}

/** The insulin brands to pick one from. */
class InsulinBrandAdapter(private val onBrandSelected: (InsulinBrand) -> Unit) : RecyclerView.Adapter<ChoiceViewHolder>() {
    private var brands: List<InsulinBrand> = emptyList()
    /**
     * The pick is kept by id rather than by object, so it survives setBrands with new brand
     * objects of the same id.
     */
    private var selectedId: String? = null

    fun setBrands(brands: List<InsulinBrand>) {
        this.brands = brands
        // Drops a pick the new list no longer offers: with selectedId "b" and new brands of ids
        // "a" and "c", none matches, so the pick becomes null and no row is checked.
        if (brands.none { it.id == selectedId }) {
            selectedId = null
        }
        notifyDataSetChanged()
    }

    fun setSelected(brand: InsulinBrand?) {
        selectedId = brand?.id
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder = ChoiceViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_insulin_brand_selection, parent, false),
        R.id.item_insulinBrandSelection_radio, R.id.item_insulinBrandSelection_name
    )

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val brand = brands[position]
        holder.name.text = brand.name
        holder.radio.isChecked = brand.id == selectedId
        val pick = View.OnClickListener {
            // Goes through setSelected, so the check moves and all rows redraw before the callback
            // runs.
            setSelected(brand)
            onBrandSelected(brand)
        }
        // The same listener goes on the row and on the radio button, so a tap on either picks the
        // brand the same way.
        holder.itemView.setOnClickListener(pick)
        holder.radio.setOnClickListener(pick)
    }
}

/** The insulin types to pick one from. */
class InsulinTypeAdapter(private val onTypeSelected: (InsulinType) -> Unit) : RecyclerView.Adapter<ChoiceViewHolder>() {
    private var types: List<InsulinType> = emptyList()
    private var selected: InsulinType? = null

    /**
     * Sets the list and its pick together; the pick isn't checked against the list, so a type
     * missing from it just leaves no row checked.
     */
    fun setTypes(types: List<InsulinType>, selected: InsulinType?) {
        this.types = types
        this.selected = selected
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder = ChoiceViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_insulin_selection, parent, false),
        R.id.item_insulinPenInsulinSelection_radio, R.id.item_insulinPenInsulinSelection_insulinBrand
    )

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val type = types[position]
        holder.name.text = type.getDisplayName(holder.itemView.context)
        holder.radio.isChecked = type == selected
        val pick = View.OnClickListener {
            // Stores the pick directly, then redraws every row so that the previously checked
            // button is cleared.
            selected = type
            notifyDataSetChanged()
            onTypeSelected(type)
        }
        holder.itemView.setOnClickListener(pick)
        holder.radio.setOnClickListener(pick)
    }
}

/** The colours to pick one from, each with its swatch. */
class PenColorAdapter(
    private val colors: List<PenColor>,
    private var selected: PenColor?,
    private val onColorSelected: (PenColor) -> Unit
) : RecyclerView.Adapter<PenColorAdapter.ColorViewHolder>() {

    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swatch: View = view.findViewById(R.id.item_insulinPenColor_swatch)
        val name: TextView = view.findViewById(R.id.item_insulinPenColor_name)
        val radio: RadioButton = view.findViewById(R.id.item_insulinPenColor_radio)
    }

    override fun getItemCount(): Int = colors.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder = ColorViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_insulin_pen_color_selection, parent, false)
    )

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val color = colors[position]
        val context = holder.itemView.context
        // colorRes is a colour resource, resolved against the row's context before it fills the
        // swatch.
        holder.swatch.setBackgroundColor(ContextCompat.getColor(context, color.colorRes))
        holder.name.setText(color.nameRes)
        // selected starts as the constructor value and is replaced on each tap; the colour list
        // itself never changes.
        holder.radio.isChecked = color == selected
        val pick = View.OnClickListener {
            selected = color
            notifyDataSetChanged()
            onColorSelected(color)
        }
        holder.itemView.setOnClickListener(pick)
        holder.radio.setOnClickListener(pick)
    }
}

/** The pens set up: picture, name, insulin and serial number; a tap opens the pen's settings. */
class InsulinPenListAdapter(private val onPenClicked: (PenEntity) -> Unit) :
    RecyclerView.Adapter<InsulinPenListAdapter.PenViewHolder>() {
    private var pens: List<PenEntity> = emptyList()

    class PenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_insulinPen_image)
        val name: TextView = view.findViewById(R.id.item_insulinPen_name)
        val insulin: TextView = view.findViewById(R.id.item_insulinPen_insulin)
        val serial: TextView = view.findViewById(R.id.item_insulinPen_serial)
    }

    fun setPens(pens: List<PenEntity>) {
        this.pens = pens
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pens.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PenViewHolder =
        PenViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_insulin_pen, parent, false))

    override fun onBindViewHolder(holder: PenViewHolder, position: Int) {
        val pen = pens[position]
        val context = holder.itemView.context
        // The pen's stored model string is looked up as a PenModel; the result is null when
        // fromModel finds none.
        val model = PenInfo.PenModel.fromModel(pen.model)
        // For an unknown model the drawable is null, which clears any picture left from a recycled
        // row.
        holder.image.setImageDrawable(model?.let { ContextCompat.getDrawable(context, it.imageRes) })
        // A stored name wins; otherwise the model's name is used, and with neither the text is
        // null.
        holder.name.text = pen.name ?: model?.let { context.getString(it.nameRes) }
        // Brand and type, skipping nulls: brand "X" with type "Y" shows "X · Y", and brand "X"
        // alone shows "X". With both null, the empty join falls back to the no-insulin string.
        holder.insulin.text = listOfNotNull(pen.insulinBrand, pen.insulinType).joinToString(" · ")
            .ifEmpty { context.getString(R.string.pen_no_insulin) }
        // pen_serial_number is a format string filled with the serial number.
        holder.serial.text = context.getString(R.string.pen_serial_number, pen.serialNumber)
        holder.itemView.setOnClickListener { onPenClicked(pen) }
    }
}

/** A row of a pen settings list: a title, an optional content line and icon, and what a tap does. */
data class SettingsItem(
    val title: String,
    val content: String? = null,
    val contentVisibility: Int = View.VISIBLE,
    val visibility: Int = View.VISIBLE,
    val iconRes: Int = 0,
    val onClick: () -> Unit
)

/** The rows of a pen settings list (layout settings_list_item). */
class SettingsItemAdapter : RecyclerView.Adapter<SettingsItemAdapter.ItemViewHolder>() {
    private var items: List<SettingsItem> = emptyList()

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.settings_item_title)
        val content: TextView = view.findViewById(R.id.settings_item_content)
        val icon: ImageView = view.findViewById(R.id.settings_item_icon)
    }

    fun setItems(items: List<SettingsItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_list_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.content.text = item.content
        // A row without content hides the line; otherwise the line takes contentVisibility, which
        // defaults to VISIBLE.
        holder.content.visibility = if (item.content == null) View.GONE else item.contentVisibility
        // The icon, not the row, takes visibility, and only when iconRes is non-zero; iconRes 0
        // means no icon.
        holder.icon.visibility = if (item.iconRes == 0) View.GONE else item.visibility
        // Skipped for 0, which is no valid resource id. A recycled row's old picture stays but is
        // hidden by the line above.
        if (item.iconRes != 0) {
            holder.icon.setImageResource(item.iconRes)
        }
        // The click runs the row's own onClick; the adapter adds nothing to it.
        holder.itemView.setOnClickListener { item.onClick() }
    }
}

/** The name (string resource) of the pen model a pen reports; R.string.blank for an unknown one. */
fun Context.penModelNameRes(model: String?): Int =
    PenInfo.PenModel.fromModel(model)?.nameRes ?: R.string.blank
