package unnamed;

import com.github.mikephil.charting.charts.PieChart;

public final class PieHighlighter extends RadialHighlighter<PieChart> {
    public PieHighlighter(PieChart chart) {
        super(chart);
    }

    @Override
    public final HighlightInfo createHighlight(float x, float y, int index) {
        PieSeries set = chart.getData().j();
        SliceEntry entry = set.getSlice(index);
        return new HighlightInfo(index, entry.getValue(), x, y, 0, set.getAxisSide());
    }
}
