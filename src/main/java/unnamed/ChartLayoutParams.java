package unnamed;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Drawing settings for one chart data set of Entry values.
 */
public interface ChartLayoutParams extends IDataSet<Entry> {
    float getAlpha();

    int getColorIndex();

    int getLineCount();

    float getOffsetX();

    float getOffsetY();

    int getPadding();

    float getRadius();

    float getScale();

    float getStrokeWidth();

    boolean isClipped();

    boolean isEnabled();
}
