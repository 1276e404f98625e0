package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import com.freestylelibre.app.es.R
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.TreeMap

/** One row of the logbook: a note (or manual blood glucose entry) or a change of time zone. */
class LogbookEntry(val item: Any) {
    /** When the row happened, in its own zone */
    val time: DateTime?
        get() = when (item) {
            is NoteEntity -> item.dateTime()
            is TimeZoneChangeItem -> item.time
            else -> null
        }
}

/** The logbook's rows by their local day, each day in time order. */
class LogbookEntries {
    val byDate: TreeMap<LocalDate, MutableList<LogbookEntry?>> = TreeMap()

    fun add(entry: LogbookEntry) {
        val date = entry.time?.toLocalDate() ?: return
        byDate.getOrPut(date) { ArrayList() }.add(entry)
    }

    /** The rows of a day; an empty list for a day without rows. */
    fun forDate(date: LocalDate?): List<LogbookEntry?>? = date?.let { byDate[it] ?: emptyList() }
}

/** The time zone changed between two consecutive logbook rows. */
class TimeZoneChangeItem(val previous: NoteEntity, val next: NoteEntity, context: Context?) {
    val time: DateTime = next.dateTime()
    val text: String = context?.getString(
        R.string.timeZoneChanged,
        previous.dateTime().zone.getShortName(previous.timestampUTC),
        next.dateTime().zone.getShortName(next.timestampUTC)
    ) ?: ""
}

/** Tints the drawable with the colour. */
fun setDrawableColor(drawable: Drawable, color: Int) {
    DrawableCompat.setTint(drawable.mutate(), color)
}
