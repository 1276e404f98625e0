/*
 * Bar data set for the charting library that tracks how many values the widest stacked entry
 * holds. It also exposes fixed colors, highlight alpha and stack labels. Its min and max tracking
 * uses only each entry's y value.
 */
package unnamed;

import android.graphics.Color;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public final class StackedBarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> implements IBarDataSet {

    /**
     * Starts at 1 and only grows. Entries with no per-stack values leave it at 1.
     */
    public int mStackCount = 1;
    public int mColor = Color.rgb(215, 215, 215);
    public int mBorderColor = -16777216;
    public int mHighLightAlpha = 120;
    public String[] mStackLabels = new String[]{"Stack"};

    public StackedBarDataSet(final String label, final List<BarEntry> entries) {
        super(label, entries);
        mHighLightColor = Color.rgb(0, 0, 0);

        // Takes the length of the longest y-value array. For example, entries holding 2 and 3
        // values give a stack size of 3.
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float[] vals = entry.getYVals();
            if (vals != null && vals.length > mStackCount)
                mStackCount = vals.length;
        }

        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
        }
    }

    /**
     * Overridden with an empty body, so calling clear leaves the data set unchanged.
     */
    @Override
    public final void clear() {
    }

    @Override
    public final void calcMinMax(final BarEntry e) {

        BarEntry entry = (BarEntry) e;

        // Null entries and NaN values are skipped and affect neither the y range nor the x range.
        if (entry != null && !Float.isNaN(entry.y)) {
            float val = entry.y;
            if (val < mYMin) mYMin = val;
            if (val > mYMax) mYMax = val;

            calcMinMaxX(entry);
        }
    }

    @Override
    public final int getBarShadowColor() {
        return mColor;
    }

    @Override
    public final int getStackSize() {
        return mStackCount;
    }

    @Override
    public final int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    @Override
    public final int getBarBorderColor() {
        return mBorderColor;
    }

    @Override
    public final boolean isStacked() {
        // True only when some entry had more than one stacked value.
        return mStackCount > 1;
    }

    @Override
    public final String[] getStackLabels() {
        return mStackLabels;
    }
}
