/*
 * Keeps a GraphViewModel and shows it on the MPAndroidChart line chart. setViewModel copies the
 * model's axis ranges into the chart axes and hands over its line data. onDraw paints the target
 * band, glucose grid lines, hour lines and midnight lines itself, then lets the chart draw the
 * series on top. highlightReading and highlightNote both search the entries' data payloads through
 * findHighlight and build the Highlight from the chart's current pixel transform.
 */
package com.torvodor.app.ui.charts.components.llLineChart

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.freestylelibre.app.es.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.highlight.Highlight
import com.torvodor.app.database.NoteEntity
import unnamed.ChartPoint
import unnamed.GraphViewModel
import unnamed.NoteGroup
import unnamed.NoteMarker
import unnamed.TimeAxisFormatter

/**
 * The app's glucose line chart: draws a [GraphViewModel] over its target range band, hour and
 * glucose grid lines, hour labels and midnight lines, and highlights readings and notes.
 */
class LLLineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LineChart(context, attrs, defStyle) {

    var viewModel: GraphViewModel? = null
        private set

    /**
     * Scale factor used to turn every dp size below (stroke widths, dash lengths, offsets) into
     * pixels.
     */
    private val density = resources.displayMetrics.density
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.chart_grid)
        strokeWidth = density
    }
    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.chart_grid)
        strokeWidth = 1.5f * density
        pathEffect = DashPathEffect(floatArrayOf(6f * density, 4f * density), 0f)
    }
    private val bandPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.chart_target_band)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.chart_label)
        textSize = 11f * resources.displayMetrics.scaledDensity
    }

    init {
        // The fixed offsets make room for what onDraw paints outside the plot: 32dp on the left
        // for the glucose labels drawn at x = 2dp, and 20dp at the bottom for the hour labels
        // drawn 4dp above the view's edge; at density 2 the left offset is 64px.
        setViewPortOffsets(32f * density, 8f * density, 8f * density, 20f * density)
    }

    /** Shows the graph, or an empty chart for null. */
    fun setViewModel(model: GraphViewModel?) {
        // Stored before the null check, so onDraw reads null after a clear and draws only what
        // super draws.
        viewModel = model
        if (model == null) {
            // Resetting the limits returns the axes to ranges computed from data, which is null
            // here.
            xAxis.resetAxisMinimum()
            xAxis.resetAxisMaximum()
            axisLeft.resetAxisMinimum()
            axisLeft.resetAxisMaximum()
            data = null
            return
        }
        // The x range goes through the same toChartX conversion that onDraw uses for grid and
        // midnight lines, so those lines line up with the data.
        xAxis.axisMinimum = GraphViewModel.toChartX(model.model.xAxis.min)
        xAxis.axisMaximum = GraphViewModel.toChartX(model.model.xAxis.max)
        axisLeft.axisMinimum = model.model.yAxis.min.toFloat()
        axisLeft.axisMaximum = model.model.yAxis.max.toFloat()
        data = model.lineData
    }

    /** Highlights the point of the reading, if the chart shows it; the listener is not told. */
    fun highlightReading(reading: SensorGlucose<*>?) {
        if (reading == null) return
        // Matches by equality of the entry's ChartPoint reading; the first match in data-set order
        // wins, and false keeps the selection listener silent.
        findHighlight { (it as? ChartPoint)?.reading == reading }?.let { highlightValue(it, false) }
    }

    /** Highlights the marker of the note (alone or in a group); with callListener the listener is told. */
    fun highlightNote(note: NoteEntity?, callListener: Boolean) {
        if (note == null) return
        // A note inside a NoteGroup matches the group's marker, so grouped notes can also be
        // highlighted.
        findHighlight {
            (it is NoteMarker && it.note == note) || (it is NoteGroup && it.notes.contains(note))
        }?.let { highlightValue(it, callListener) }
    }

    private fun findHighlight(matches: (Any?) -> Boolean): Highlight? {
        val lineData = data ?: return null
        for (setIndex in 0 until lineData.dataSetCount) {
            val set = lineData.getDataSetByIndex(setIndex)
            // Linear scan over every entry of every set; the cost grows with the number of points.
            for (i in 0 until set.entryCount) {
                val entry = set.getEntryForIndex(i)
                if (matches(entry.data)) {
                    // Pixel positions come from the chart's transform at the time of the call.
                    return Highlight(entry.x, entry.y, toPixelX(entry.x), toPixelY(entry.y), setIndex, set.axisDependency)
                }
            }
        }
        return null
    }

    override fun onDraw(canvas: Canvas) {
        // The custom layers are painted before super.onDraw, so the band and grid sit beneath the
        // glucose line and highlights.
        val model = viewModel?.model
        if (model != null) {
            val content = contentRect
            // Target range band
            val low = minOf(model.lowerBound, model.upperBound).toFloat()
            val high = maxOf(model.lowerBound, model.upperBound).toFloat()
            if (high > low) {
                // toPixelY(high) gives the top edge because screen y grows downward.
                canvas.drawRect(content.left, toPixelY(high), content.right, toPixelY(low), bandPaint)
            }
            // Glucose lines with their values
            for (line in model.yAxis.values) {
                val y = toPixelY(line.position.toFloat())
                canvas.drawLine(content.left, y, content.right, y, gridPaint)
                // Moving the baseline down by a third of the text size roughly centres the label
                // on its line; with a 33px text size the baseline sits 11px below.
                canvas.drawText(line.position.toString(), 2f * density, y + labelPaint.textSize / 3f, labelPaint)
            }
            // Hour lines; the flagged ones get a label
            val formatter = TimeAxisFormatter(context, viewModel!!.timeZone)
            for (line in model.xAxis.lines) {
                val chartX = GraphViewModel.toChartX(line.position)
                val x = toPixelX(chartX)
                // Hour lines outside the plot are skipped with their labels; midnight lines below
                // are not clipped this way.
                if (x < content.left || x > content.right) continue
                canvas.drawLine(x, content.top, x, content.bottom, gridPaint)
                if (line.isMajor) {
                    val label = formatter.formatLabel(chartX)
                    // The label is centred on the line by half its measured width.
                    canvas.drawText(label, x - labelPaint.measureText(label) / 2f, height - 4f * density, labelPaint)
                }
            }
            // Midnights
            for (midnight in model.endOfDays) {
                val x = toPixelX(GraphViewModel.toChartX(midnight))
                canvas.drawLine(x, content.top, x, content.bottom, dayPaint)
            }
        }
        super.onDraw(canvas)
    }
}
