package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.freestylelibre.app.es.R
import com.github.mikephil.charting.highlight.Highlight

/**
 * A balloon shown over a chart: a text box pointing at the highlighted value of [chartView].
 * The frame holding it places it with [anchorX]/[anchorY].
 */
abstract class BalloonReferenceView(
    context: Context,
    val highlight: Highlight,
    val chartView: View?
) : TextView(context) {

    init {
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(ContextCompat.getColor(context, R.color.chart_balloon))
        setTextColor(Color.WHITE)
        gravity = Gravity.START
    }

    /** X of the highlighted value on screen */
    fun anchorX(): Float {
        val location = IntArray(2)
        chartView?.getLocationOnScreen(location)
        return location[0] + highlight.xPx
    }

    /** Y of the highlighted value on screen */
    fun anchorY(): Float {
        val location = IntArray(2)
        chartView?.getLocationOnScreen(location)
        return location[1] + highlight.yPx
    }
}

/** The balloon of one note. */
class NoteBalloonReference(
    val noteInfo: NoteInfo,
    highlight: Highlight,
    chartView: View?,
    context: Context
) : BalloonReferenceView(context, highlight, chartView) {
    init {
        text = noteInfo.text
    }
}

/** The balloon of a group of notes drawn as one marker: each note's time and text. */
class NoteClusterSelection(
    val cluster: NoteGroup,
    highlight: Highlight,
    chartView: View?,
    context: Context
) : BalloonReferenceView(context, highlight, chartView) {
    init {
        val builder = android.text.SpannableStringBuilder()
        for (note in cluster.notes) {
            if (builder.isNotEmpty()) builder.append("\n\n")
            builder.append(NoteInfo(note, note.dateTime(), context).text)
        }
        text = builder
    }
}

/** A note's time and content as shown in a balloon. */
class NoteInfo(val note: com.torvodor.app.database.NoteEntity, val time: org.joda.time.DateTime, context: Context) {
    val text: CharSequence = android.text.SpannableStringBuilder()
        .append(android.text.format.DateFormat.getTimeFormat(context).apply { timeZone = time.zone.toTimeZone() }.format(time.toDate()))
        .append("\n")
        .append(
            androidx.core.text.HtmlCompat.fromHtml(
                formatNoteHtml(R.string.logbookDetailSeparator, context, note, true),
                androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        )
}
