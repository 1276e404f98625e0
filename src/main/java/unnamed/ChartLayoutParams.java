package unnamed;

/**
 * Drawing settings for one chart data set of ChartEntry values.
 */
public interface ChartLayoutParams extends ChartDataSet<ChartEntry> {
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
