// A stand-in for MPAndroidChart's BarDataSet, written from the app's calls: Data builds one from its
// entries and a label and gives it COLORFUL_COLORS.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of bars and the colours they cycle through.
 */
public class BarDataSet {

    private List<BarEntry> mEntries;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();

    public BarDataSet(List<BarEntry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<BarEntry>() : yVals;
        mLabel = label;
        // the library's default colour, until setColors is called
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<Integer>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /**
     * Bar i takes colour i, starting again from the first when the colours run out.
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public String getLabel() {
        return mLabel;
    }
}
