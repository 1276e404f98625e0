/*
 * Builds a pie chart highlight for a slice index from the entry at that index in the chart's data
 * set. The Highlight carries the entry's y value, the touch x and y, data set index 0 and the
 * set's axis dependency.
 */
package unnamed;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.PieRadarHighlighter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public final class PieHighlighter extends PieRadarHighlighter<PieChart> {
    public PieHighlighter(PieChart chart) {
        super(chart);
    }

    @Override
    protected final Highlight getClosestHighlight(int index, float x, float y) {
        IPieDataSet set = chart.getData().getDataSet();
        PieEntry entry = set.getEntryForIndex(index);
        return new Highlight(index, entry.getY(), x, y, 0, set.getAxisDependency());
    }
}
