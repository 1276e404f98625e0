// Stand-in for the unserved chart library: only the members this app calls, drawn with plain Canvas calls.
package com.github.mikephil.charting.components;

/** The range an axis shows; without a set minimum or maximum the data's own range is used. */
public abstract class AxisBase {
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void resetAxisMinimum() {
        this.axisMinimum = Float.NaN;
    }

    public void resetAxisMaximum() {
        this.axisMaximum = Float.NaN;
    }

    public boolean isAxisMinCustom() {
        return !Float.isNaN(axisMinimum);
    }

    public boolean isAxisMaxCustom() {
        return !Float.isNaN(axisMaximum);
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
