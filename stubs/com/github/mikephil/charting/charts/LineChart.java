// Stand-in for the unserved chart library: only the members this app calls, drawn with plain Canvas calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each line data set as a line through its entries (in list order) and a circle on each,
 * inside the content area, scaled to the axis ranges.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF contentRect = new RectF();
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        highlightPaint.setColor(Color.DKGRAY);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public LineData getLineData() {
        return mData;
    }

    /** Room left around the plotted area, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public RectF getContentRect() {
        contentRect.set(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        return contentRect;
    }

    public float getXChartMin() {
        return xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : (mData == null ? 0f : mData.getXMin());
    }

    public float getXChartMax() {
        return xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : (mData == null ? 1f : mData.getXMax());
    }

    /**
     * Without a set minimum or maximum, the data's own range is used as it is, while the library's
     * y axis adds 10 percent of space at each end.
     */
    public float getYChartMin() {
        return axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : (mData == null ? 0f : mData.getYMin());
    }

    public float getYChartMax() {
        return axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : (mData == null ? 1f : mData.getYMax());
    }

    /** Pixel x of a value on the x axis. */
    public float toPixelX(float x) {
        RectF r = getContentRect();
        float span = getXChartMax() - getXChartMin();
        return span == 0f ? r.centerX() : r.left + (x - getXChartMin()) / span * r.width();
    }

    /** Pixel y of a value on the y axis. */
    public float toPixelY(float y) {
        RectF r = getContentRect();
        float span = getYChartMax() - getYChartMin();
        return span == 0f ? r.centerY() : r.bottom - (y - getYChartMin()) / span * r.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Only lines and circles are drawn here; the library also draws axes, grid lines, labels,
        // a legend and a description.
        for (ILineDataSet set : mData.getDataSets()) {
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            circlePaint.setColor(set.getColor());
            if (set.isDrawLineEnabled() && set.getEntryCount() > 1) {
                Path path = new Path();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (i == 0) {
                        path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                    } else {
                        path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                    }
                }
                canvas.drawPath(path, linePaint);
            }
            if (set.isDrawCirclesEnabled()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius() * density, circlePaint);
                }
            }
        }
        if (valuesToHighlight()) {
            for (Highlight h : mIndicesToHighlight) {
                float px = toPixelX(h.getX());
                float py = toPixelY(h.getY());
                h.setDraw(px, py);
                // A dark grey ring marks the highlight and the set's highlight colour goes unread;
                // the library draws highlight lines in that colour.
                canvas.drawCircle(px, py, 8f * density, highlightPaint);
            }
        }
    }

    /** The entry nearest to the touch, if it lies within 24dp. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        // This takes the nearest entry of all sets within 24dp, whereas the library first keeps
        // the entries at the x value closest to the touch.
        float best = 24f * getResources().getDisplayMetrics().density;
        Highlight closest = null;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY());
                float distance = (float) Math.hypot(px - x, py - y);
                if (distance <= best) {
                    best = distance;
                    closest = new Highlight(e.getX(), e.getY(), px, py, s, set.getAxisDependency());
                }
            }
        }
        return closest;
    }
}
