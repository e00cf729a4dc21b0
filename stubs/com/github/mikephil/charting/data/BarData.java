// A stand-in for MPAndroidChart's BarData, written from the app's calls: Data wraps its one data set
// in it and hands it to the chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets one bar chart draws.
 */
public class BarData {

    private List<BarDataSet> mDataSets;

    public BarData(BarDataSet... dataSets) {
        mDataSets = new ArrayList<BarDataSet>(Arrays.asList(dataSets));
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }
}
