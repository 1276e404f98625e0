// Stand-in for the unserved chart library: only the members this app calls, drawn with plain Canvas calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    int getBarShadowColor();

    int getStackSize();

    int getHighLightAlpha();

    int getBarBorderColor();

    boolean isStacked();

    String[] getStackLabels();
}
