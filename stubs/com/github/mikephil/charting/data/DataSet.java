// Stand-in for the unserved chart library: only the members this app calls, drawn with plain Canvas calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with the range they cover. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected final String mLabel;
    protected List<T> mEntries;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;
    /**
     * Black by default in this stub; the library's data sets start with a light blue.
     */
    protected int mColor = Color.BLACK;
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(String label, List<T> entries) {
        this.mLabel = label;
        this.mEntries = entries == null ? new ArrayList<T>() : entries;
        calcMinMax();
    }

    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T entry : mEntries) {
            calcMinMax(entry);
        }
    }

    public void calcMinMax(T entry) {
        if (entry == null) {
            return;
        }
        calcMinMaxX(entry);
        if (entry.y < mYMin) mYMin = entry.y;
        if (entry.y > mYMax) mYMax = entry.y;
    }

    protected void calcMinMaxX(T entry) {
        if (entry.x < mXMin) mXMin = entry.x;
        if (entry.x > mXMax) mXMax = entry.x;
    }

    public void clear() {
        mEntries.clear();
        calcMinMax();
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}
