// A stand-in for MPAndroidChart's AxisBase, written from the app's calls: Data sets the label count
// and the value formatter of its x axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * What every axis has: how many labels to draw and how to name them.
 */
public abstract class AxisBase {

    private int mLabelCount = 6;
    private IAxisValueFormatter mAxisValueFormatter;

    /**
     * As in the library, the count is kept between 2 and 25.
     */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        mAxisValueFormatter = f;
    }

    /**
     * Null until one is set; the chart then prints the position itself.
     */
    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }
}
