/*
 * Builds MPAndroidChart line data from a GraphXYModel and wraps it, with the model and a time
 * zone, in a GraphViewModel; render then passes that view model to the chart view. Builder.build
 * turns line segments, single readings and note groups into separate data sets and puts them in
 * one LineData. colorFor converts the model's integer colour codes into colours for the segment
 * and reading sets.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.freestylelibre.app.es.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torvodor.app.ui.charts.components.llLineChart.LLLineChartView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;

/**
 * Turns a graph model into chart data and hands it to the chart view.
 */
public final class ChartRenderer {
    private ChartRenderer() {
    }

    /** Shows the view model in the chart; null clears the chart. */
    public static void render(Context context, LLLineChartView chartView, GraphViewModel viewModel) {
        // A missing chart view is skipped without error, so calling render before the view exists
        // does nothing.
        if (chartView != null) {
            chartView.setViewModel(viewModel);
        }
    }

    /** Colour of a colour index of the graph model. */
    public static int colorFor(Context context, int colorIndex) {
        // Only codes 1, 3, 4 and 5 have their own colour. Every other code falls to the default
        // line colour, including the 2 that build passes for an empty segment.
        switch (colorIndex) {
            case 1:
                return ContextCompat.getColor(context, R.color.chart_low);
            case 3:
                return ContextCompat.getColor(context, R.color.chart_below_range);
            case 4:
                return ContextCompat.getColor(context, R.color.chart_in_range);
            case 5:
                return ContextCompat.getColor(context, R.color.chart_above_range);
            default:
                return ContextCompat.getColor(context, R.color.chart_line);
        }
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * One line per segment (coloured by its points), one set of dots for the readings placed on
         * their own (coloured by their highlight colour) and one row of note markers at the top.
         */
        public static GraphViewModel build(Context context, GraphXYModel model) {
            // Every data set goes into this one list and so into one LineData: segments first,
            // then readings, then the notes set.
            List<ILineDataSet> sets = new ArrayList<>();
            for (List<ChartPoint> segment : model.getSegments()) {
                List<Entry> entries = new ArrayList<>();
                for (ChartPoint point : segment) {
                    // Each entry carries its ChartPoint as data, so the point stays attached to
                    // the entry. Its x is the timestamp converted by GraphViewModel.toChartX.
                    entries.add(new Entry(GraphViewModel.toChartX(point.getTimestamp()), point.getValue(), point));
                }
                LineDataSet set = new LineDataSet(entries, "segment");
                // A segment takes the colour of its last point. For example, points coloured 4, 4,
                // 5 draw the whole line in the above-range colour.
                set.setColor(colorFor(context, segment.isEmpty() ? 2 : segment.get(segment.size() - 1).getColor()));
                set.setDrawCircles(false);
                set.setLineWidth(2.5f);
                sets.add(set);
            }
            // Each reading gets its own one-entry set so it can have its own highlight colour. No
            // line is drawn, so only its circle shows.
            for (ChartPoint point : model.getReadings()) {
                List<Entry> entries = new ArrayList<>();
                entries.add(new Entry(GraphViewModel.toChartX(point.getTimestamp()), point.getValue(), point));
                LineDataSet set = new LineDataSet(entries, "reading");
                set.setColor(colorFor(context, point.getHighlightColor()));
                set.setDrawLine(false);
                set.setCircleRadius(5f);
                sets.add(set);
            }
            // With no note groups, no notes set is added at all.
            if (!model.getNoteGroups().isEmpty()) {
                List<Entry> entries = new ArrayList<>();
                // All notes sit on one row 5 units below the y-axis maximum. For example, a
                // maximum of 350 puts them at y 345.
                float noteRow = model.getYAxis().getMax() - 5f;
                for (NoteGroup group : model.getNoteGroups()) {
                    // A group with one note carries a NoteMarker of that note and its time; a
                    // group with two or more notes carries the group itself.
                    Object data = group.getNotes().size() == 1
                            ? new NoteMarker(group.getNotes().get(0), group.getNotes().get(0).dateTime())
                            : group;
                    entries.add(new Entry(GraphViewModel.toChartX(group.getTimestamp()), noteRow, data));
                }
                LineDataSet set = new LineDataSet(entries, "notes");
                set.setColor(ContextCompat.getColor(context, R.color.chart_note));
                set.setDrawLine(false);
                set.setCircleRadius(6f);
                sets.add(set);
            }
            // The view model uses the zone of the model's latest graph time.
            DateTimeZone zone = model.getLatestGraphTime().getZone();
            return new GraphViewModel(model, new LineData(sets), zone);
        }
    }
}
