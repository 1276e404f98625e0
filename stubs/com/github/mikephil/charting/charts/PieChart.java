// Stand-in for the unserved chart library: only the members this app calls, drawn with plain Canvas calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/** Draws the slices of its data set clockwise from the top, each in proportion to its value. */
public class PieChart extends Chart<PieData> {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float total(IPieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.max(0f, set.getEntryForIndex(i).getY());
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0f) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        circle.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        float angle = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.max(0f, entry.getY()) / total * 360f;
            // Every slice gets the set's one colour with changing alpha, where the library colours
            // slice i with the set's colour at i.
            slicePaint.setColor(set.getColor());
            slicePaint.setAlpha(255 - (i * 40) % 200);
            canvas.drawArc(circle, angle, sweep, true, slicePaint);
            angle += sweep;
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0f) {
            return null;
        }
        // Any touch in the view maps to a slice by its angle alone; the library returns null
        // outside the pie's radius.
        double touchAngle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90.0;
        if (touchAngle < 0) {
            touchAngle += 360.0;
        }
        float angle = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle += Math.max(0f, set.getEntryForIndex(i).getY()) / total * 360f;
            if (touchAngle <= angle) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), x, y, 0, set.getAxisDependency());
            }
        }
        return null;
    }
}
