// Stand-in for the unserved chart library: only the members this app calls, drawn with plain Canvas calls.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.Chart;

/** Finds the highlight of a round chart from the index of the slice touched. */
public abstract class PieRadarHighlighter<T extends Chart> {
    protected final T chart;

    public PieRadarHighlighter(T chart) {
        this.chart = chart;
    }

    protected abstract Highlight getClosestHighlight(int index, float x, float y);
}
