/*
 * Turns one day's logbook rows into list views. Note rows show the note's local time, a title
 * chosen by the kind of note, and HTML details. Time zone change rows show a single text.
 * AdapterFactory inflates the two row layouts. getView reuses a recycled row by reading the
 * binding kept in its root view's tag, and inflates a new row only when that tag holds no binding
 * of the needed type.
 */
package unnamed

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import com.freestylelibre.app.es.R
import com.torvodor.app.database.NoteEntity

/**
 * Makes the row views of the logbook list from their layouts (through their bindings).
 */
class AdapterFactory {
    /**
     * attachToRoot is false, so the list adds the returned row to the parent itself.
     */
    fun noteRow(parent: ViewGroup): LogbookListItemBinding =
        DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.logbook_list_item, parent, false)

    fun timeZoneRow(parent: ViewGroup): LogbookTzchangeItemBinding =
        DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.logbook_tzchange_item, parent, false)
}

/**
 * The rows of one logbook day: each note with its time, what it is and its content, and the
 * changes of time zone between them.
 */
class LogbookAdapter(
    private val context: Context,
    private val entries: List<LogbookEntry?>?,
    adapterFactory: AdapterFactory?
) : BaseAdapter() {

    /**
     * A null factory falls back to a default one, so callers may pass their own.
     */
    private val factory = adapterFactory ?: AdapterFactory()

    /**
     * A null list of entries shows as an empty list.
     */
    override fun getCount(): Int = entries?.size ?: 0

    override fun getItem(position: Int): LogbookEntry? = entries?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * 1 is a time zone change, and 0 is everything else, null entries included. Both values must
     * stay below the 2 returned by getViewTypeCount.
     */
    override fun getItemViewType(position: Int): Int = if (getItem(position)?.item is TimeZoneChangeItem) 1 else 0

    /**
     * Only note rows can be selected; time zone rows and null entries are disabled.
     */
    override fun isEnabled(position: Int): Boolean = getItem(position)?.item is NoteEntity

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val entry = getItem(position)
        val item = entry?.item
        if (item is TimeZoneChangeItem) {
            // The tag's type check stops a recycled note row from being reused as a time zone row.
            // A new binding is stored in its root's tag for later reuse.
            val binding = convertView?.tag as? LogbookTzchangeItemBinding
                ?: factory.timeZoneRow(parent).also { it.root.tag = it }
            binding.timeZoneText.text = item.text
            return binding.root
        }
        val binding = convertView?.tag as? LogbookListItemBinding
            ?: factory.noteRow(parent).also { it.root.tag = it }
        val note = item as? NoteEntity
        // Formats with the user's time format but in the entry's own zone, so a note made at 14:00
        // elsewhere still shows 14:00. An entry with no time shows "".
        binding.entryTime.text = entry?.time?.let { time -> DateFormat.getTimeFormat(context).apply { timeZone = time.zone.toTimeZone() }.format(time.toDate()) } ?: ""
        // The first match wins. Any scan timestamp other than 0 makes a scan result, with the
        // value rounded: 123.6 shows as "124" with "mg/dL".
        binding.entryTitle.text = when {
            note == null -> ""
            note.isManualBg -> context.getString(R.string.manualBg)
            note.currentGlucose != null || note.currentGlucoseTimestampUTC != 0L ->
                context.getString(R.string.scanResult, Math.round(note.currentGlucoseValue).toString(), "mg/dL")
            note.isPenDose -> context.getString(R.string.penDose)
            else -> context.getString(R.string.note)
        }
        binding.entryDetails.text = note?.let {
            HtmlCompat.fromHtml(formatNoteHtml(R.string.logbookDetailSeparator, context, it, false), HtmlCompat.FROM_HTML_MODE_COMPACT)
        } ?: ""
        return binding.root
    }
}
